/*
 * Edits the signed-in user's profile and mobile phone list on two ViewPager pages, with two tab
 * buttons kept in sync with the selected page. The title bar's right button changes with the page:
 * save on page 0, add a phone on page 1. Saving reads the form from the page-0 fragment, checks
 * the required names and the email, copies the identifiers from the shared MainViewModel, and runs
 * an asynchronous save. The save callback reports the result and redisplays the data it returned.
 */
package hac.mobile.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import hac.mobile.R;
import hac.mobile.applogic.adapters.UserInfoPageAdapter;
import hac.mobile.applogic.fragments.MobilePhonesFragment;
import hac.mobile.applogic.fragments.UserInfoFragment;
import hac.mobile.applogic.model.ENCMobilePhoneVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.UserInfoVM;
import hac.mobile.applogic.network.OAuthSaveUserInfoTask;
import hac.mobile.applogic.network.OnAuthSaveUserInfoTaskCompleted;
import hac.mobile.applogic.util.DialogHelper;
import hac.mobile.gui.views.TitleBarView;

public class UserInfoActivity extends BaseActivity implements OnAuthSaveUserInfoTaskCompleted {

	private UserInfoPageAdapter pageAdapter = null;
	private ViewPager viewPager = null;
	private Button btnUserInfo = null;
	private Button btnMobilePhones = null;
	private TitleBarView titleBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.user_info_activity);
	    
		// These buttons act as tabs, and their selected state marks the current page.
		btnUserInfo = (Button) findViewById(R.id.btnUserInfo);
		btnMobilePhones = (Button) findViewById(R.id.btnMobilePhones);
		
	    titleBar = (TitleBarView) findViewById(R.id.user_info_title_bar);

		// Initialize the ViewPager and set an adapter
		pageAdapter = new UserInfoPageAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.user_info_viewpager);
		viewPager.setAdapter(pageAdapter);

		// Keep the tab buttons and the title bar in sync with the selected page
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Both buttons are cleared first, so exactly one is selected for positions 0 and
				// 1.
				btnUserInfo.setSelected(false);
				btnMobilePhones.setSelected(false);
				switch (position)
				{
				    case 0:
				    	btnUserInfo.setSelected(true);
				    	titleBar.setTitleText(getResources().getString(R.string.userInfo_userInfo));
				    	// The string equals the name of the handler method defined below, so the
				    	// two must be renamed together.
				    	titleBar.setRightImage(R.drawable.button_save, "onTitleBarSaveUserInfoClick");
				    	break;
				    case 1:
				    	btnMobilePhones.setSelected(true);
				    	titleBar.setTitleText(getResources().getString(R.string.user_info_mobile_phones_title));
				    	titleBar.setRightImage(R.drawable.button_add, "onTitleBarAddMobilePhoneClick");
				    	break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// The initial state for page 0 is set by hand, matching case 0 of the listener.
		btnUserInfo.setSelected(true);
		titleBar.setTitleText(getResources().getString(R.string.userInfo_userInfo));
    	titleBar.setRightImage(R.drawable.button_save, "onTitleBarSaveUserInfoClick");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Relies on the adapter returning the phones fragment at index 1; the list is refreshed on
		// every resume, for example after returning from the phone details screen.
		MobilePhonesFragment mpf = (MobilePhonesFragment)this.pageAdapter.getItem(1);
		mpf.refreshENCMobilePhoneList();
	}
	
	// region Title Bar Buttons Handlers
	public void onTitleBarAddMobilePhoneClick(View view)
	{
		// Stores a new empty phone bound to the current user in the shared model, where the
		// details activity can pick it up.
		MainViewModel.getInstance().CurrentENCMobilePhone = ENCMobilePhoneVM.CreateEmpty(MainViewModel.getInstance().UserInfoModel);
		
		Intent i = new Intent(this, MobilePhoneDetailsActivity.class);
		startActivity(i);
	}
	
	public void onTitleBarSaveUserInfoClick(View view)
	{
		UserInfoFragment uif = (UserInfoFragment)this.pageAdapter.getItem(0);
		UserInfoVM ui = uif.getUserInfoFromView();
		
		// The required-field check runs first and rejects a null or blank Email, so the pattern
		// matcher below never receives null.
		if (!this.validateUserInfoData(ui))
		{
			DialogHelper.ShowMessageDialog(this, this.getResources().getString(R.string.message_incomplete_data), this.getResources().getString(R.string.message_error));
		}
		else if (!Patterns.EMAIL_ADDRESS.matcher(ui.Email).matches()){
			DialogHelper.ShowMessageDialog(this, this.getResources().getString(R.string.message_invalid_email), this.getResources().getString(R.string.message_error));
		}
		else
		{
			// Identifiers the form does not edit are copied from the loaded model, so the save
			// targets the existing user record.
			ui.ID = MainViewModel.getInstance().UserInfoModel.ID;
			ui.PartnerID = MainViewModel.getInstance().UserInfoModel.PartnerID;
			ui.KorisnickoIme = MainViewModel.getInstance().UserInfoModel.KorisnickoIme;
			
			OAuthSaveUserInfoTask provider = new OAuthSaveUserInfoTask(ui, this, this, this.getResources().getString(R.string.save_data_text));
			provider.execute();
		}
	}
	// endregion
	
	private Boolean validateUserInfoData(UserInfoVM userInfo)
	{
		// Whitespace-only values count as missing: "  " trims to "".
		if (userInfo.Ime == null || userInfo.Ime.trim().equals(""))
		{
			return false;
		}
		
		if (userInfo.Prezime == null || userInfo.Prezime.trim().equals(""))
		{
			return false;
		}
		
		if (userInfo.Email == null || userInfo.Email.trim().equals(""))
		{
			return false;
		}

		return true;
	}
	
	public void onClick(View view)
	{
		btnUserInfo.setSelected(false);
		btnMobilePhones.setSelected(false);
		switch (view.getId())
		{
		    case R.id.btnUserInfo:
		    {
		    	btnUserInfo.setSelected(true);
		    	// setCurrentItem also triggers onPageSelected, which updates the title bar for the
		    	// page.
		    	viewPager.setCurrentItem(0);
		    	break;
		    }
		    case R.id.btnMobilePhones:
		    {
		    	btnMobilePhones.setSelected(true);
		    	viewPager.setCurrentItem(1);
		    	break;
		    }
		}
	}

	@Override
	public void onAuthSaveUserInfoTaskCompleted(UserInfoVM userInfo)
	{
		// A null result means the save failed.
		if (userInfo == null)
		{
			DialogHelper.ShowMessageDialog(this, this.getResources().getString(R.string.save_data_fail), this.getResources().getString(R.string.message_error));
		}
		else
		{
			DialogHelper.ShowMessageDialog(this, this.getResources().getString(R.string.save_data_success), this.getResources().getString(R.string.message_success));

			UserInfoFragment uif = (UserInfoFragment)this.pageAdapter.getItem(0);
			// Shows the data returned by the save rather than the values typed into the form.
			uif.showUserInfo(userInfo);
		}
	}
}
