/*
 * Shows two help pages in a swipeable pager, with two tab buttons and a title bar that follow the
 * selected page. Each time the screen resumes, it fetches the app configuration. The completion
 * callback builds both help URLs by putting the current language in place of the "{0}"
 * placeholder, and loads each one into the WebView inside the matching pager page. The page-change
 * listener and the button click handler always keep the buttons, the title and the current page in
 * step. A page that is not laid out yet is set up later by re-posting the setup to the pager.
 */
package hac.mobile.gui.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import hac.mobile.R;
import hac.mobile.applogic.adapters.HelpPageAdapter;
import hac.mobile.applogic.model.ConfigurationVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.OAuthGetConfigurationTask;
import hac.mobile.applogic.network.OnAuthGetConfigurationTaskCompleted;
import hac.mobile.gui.views.TitleBarView;

public class HelpActivity extends BaseActivity implements OnAuthGetConfigurationTaskCompleted {

	private HelpPageAdapter helpPageAdapter = null;
	
	private ViewPager viewPager = null;

	private Button btnApp = null;
	
	private Button btnRef = null;
	
	private TitleBarView titleBar = null;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		btnApp = (Button) findViewById(R.id.help_btnApp);
		btnRef = (Button) findViewById(R.id.help_btnRef);
		titleBar = (TitleBarView) findViewById(R.id.help_titleBar);

		helpPageAdapter = new HelpPageAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.help_viewpager);
		
		viewPager.setAdapter(helpPageAdapter);
		// Swiping and tab clicks both end up here, so the tab highlight and the title are set in
		// one place; positions other than 0 and 1 leave both tabs unselected and keep the old
		// title.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				btnApp.setSelected(false);
				btnRef.setSelected(false);

				switch(position) {
					case 0:
						btnApp.setSelected(true);
						titleBar.setTitleText(getResources().getString(R.string.help_application_title));
						break;
					case 1:
						btnRef.setSelected(true);
						titleBar.setTitleText(getResources().getString(R.string.help_refill_title));
						break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// No page-selected event fires for the first page, so its tab is highlighted by hand.
		btnApp.setSelected(true);
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning to the screen fetches the configuration again and
		// reloads both pages.
		OAuthGetConfigurationTask oAuthGetConfigurationTask = new OAuthGetConfigurationTask(false,
				this, this, getResources().getString(R.string.download_data_text));
		oAuthGetConfigurationTask.execute();
	}
	
	
	
	/**
	 * Clears both tabs first so that only the clicked one stays selected; an unknown view id
	 * leaves both cleared and the page unchanged.
	 */
	public void onClick(View view) {
		btnApp.setSelected(false);
		btnRef.setSelected(false);
		
		switch(view.getId()) {
		case R.id.help_btnApp:
			btnApp.setSelected(true);
			viewPager.setCurrentItem(0);
			break;
		case R.id.help_btnRef:
			btnRef.setSelected(true);
			viewPager.setCurrentItem(1);
			break;
		}
	}

	
	
	/* SERVER ACTIONS */
	
	@Override
	public void onAuthGetConfigurationTaskCompleted(ConfigurationVM model) {
		// A null configuration leaves both pages blank, with no message shown.
		if (model != null) {
			// For example, if the current language is "en", a URL ending in "lang={0}" becomes one
			// ending in "lang=en"; pager index 0 gets the application help and index 1 gets the
			// refill help.
			SetUpWebView(0, model.UputeAplikacijaUrl.replace("{0}", MainViewModel.getInstance().getCurrentLanguage()));
			SetUpWebView(1, model.UputeNadoplataUrl.replace("{0}", MainViewModel.getInstance().getCurrentLanguage()));
			
			viewPager.setCurrentItem(0);
			btnApp.setSelected(true);
		}
	}

	

	/* ESTABILISH WEBVIEW */
	// Sets up the WebView of the given help page and loads the url
	public void SetUpWebView(final int fragmentId, final String url) {		
		Log.d("SetUpWebView", String.format("Fragment %d: %s", fragmentId, url));
			
		// The pager child at this index is used as the page, and its layout must contain a WebView
		// with id wvContent.
		View page = viewPager.getChildAt(fragmentId);
		
		// page not created yet
		if (page == null) {
			// A page that has not been laid out yet is set up once the pager has laid out its pages.
			viewPager.post(new Runnable() {
				public void run() { SetUpWebView(fragmentId, url); }
			});
			return;
		}
		
		WebView wvContent = (WebView) page.findViewById(R.id.wvContent);
		
		wvContent.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load on any certificate error, so the page stays blank
				// instead of showing the content.
				handler.cancel();
		    }
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("onPageFinished", String.format("WebView loading finished: %s", url));
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
				Log.d("onReceivedError", String.format("WebView erorr: %s", failingUrl));
			}
		});
					
		// Wide viewport together with overview mode makes the page zoom out to fit the screen
		// width; JavaScript is on for pages that need scripts.
		wvContent.getSettings().setLoadWithOverviewMode(true);
		wvContent.getSettings().setUseWideViewPort(true);
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.loadUrl(url);
	}
}
