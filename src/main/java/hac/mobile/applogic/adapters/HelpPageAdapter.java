/*
 * Pages two help screens: application help at position 0 and refill help at position 1. The
 * adapter keeps a reference to each fragment it creates so getFragment can return it later.
 * getItem builds a new fragment every time the pager asks for one and overwrites the stored field.
 * getFragment returns null for a page not yet created or for an index outside 0 and 1.
 */
package hac.mobile.applogic.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import hac.mobile.applogic.fragments.ApplicationHelpFragment;
import hac.mobile.applogic.fragments.RefillHelpFragment;

public class HelpPageAdapter extends FragmentPagerAdapter {
	public ApplicationHelpFragment applicationHelpFragment = null;
	public RefillHelpFragment refillHelpFragment = null;
	
	public HelpPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment f = null;
		
		switch(i) {
			case 0:
				applicationHelpFragment = new ApplicationHelpFragment();
				f = applicationHelpFragment;
				break;
			case 1:
				refillHelpFragment = new RefillHelpFragment();
				f = refillHelpFragment;
				break;
			default:
				break;
		}
		
		return f;
	}

	@Override
	public int getCount() {
		// The count matches the two cases handled in getItem and getFragment.
		return 2;
	}
	
	public Fragment getFragment(int i) {
		Fragment f = null;
		
		switch(i) {
			case 0:
				f = applicationHelpFragment;
				break;
			case 1:
				f = refillHelpFragment;
				break;
			default:
				break;
		}
		
		return f;
	}
}
