package hac.mobile.applogic.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import hac.mobile.applogic.fragments.MobilePhonesFragment;
import hac.mobile.applogic.fragments.UserInfoFragment;

/**
 * Two-page user pager: user info at index 0, mobile phones at index 1.
 */
public class UserInfoPageAdapter extends FragmentPagerAdapter {
	public UserInfoFragment userInfoFragment = null;
	public MobilePhonesFragment mobilePhonesFragment = null;
	
	public UserInfoPageAdapter(FragmentManager fm) {
		super(fm);
		
		// Both fragments are created once here, so getItem returns the instances that the pager
		// shows and callers can reach them through these fields.
		userInfoFragment = new UserInfoFragment();
		mobilePhonesFragment = new MobilePhonesFragment();
	}

	@Override
	public Fragment getItem(int i) {
		Fragment f = null;
		
		switch(i) {
			case 0:
				f = userInfoFragment;
				break;
			case 1:
				f = mobilePhonesFragment;
				break;
			default:
				break;
		}
		
		return f;
	}

	/**
	 * A re-created activity's pager takes back the fragments that the fragment manager restored,
	 * without calling getItem, so the fields are pointed at the fragments it holds.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int i) {
		Fragment f = (Fragment) super.instantiateItem(container, i);
		
		switch(i) {
			case 0:
				userInfoFragment = (UserInfoFragment) f;
				break;
			case 1:
				mobilePhonesFragment = (MobilePhonesFragment) f;
				break;
			default:
				break;
		}
		
		return f;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
