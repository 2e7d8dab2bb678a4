/*
 * Shows the news item stored in MainViewModel.CurrentHACInfoItem. Its Naziv becomes the title bar
 * text, with the default news title when there is no Naziv or no item. Its Link is loaded into a
 * WebView with JavaScript, built-in zoom and a wide viewport.
 */
package hac.mobile.gui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hac.mobile.R;
import hac.mobile.applogic.model.HACInfoVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.gui.views.TitleBarView;

public class NewsDetailsActivity extends BaseActivity {
	
	private TitleBarView titleBar = null;
	private WebView wvContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details_activity);

		this.titleBar = (TitleBarView) findViewById(R.id.news_details_title_bar); 
		this.wvContent = (WebView) findViewById(R.id.wvContent);
		
		HACInfoVM item = MainViewModel.getInstance().CurrentHACInfoItem;
		
		if(item != null) {
			if(item.Naziv != null)
				this.titleBar.setTitleText(item.Naziv);
			else
				this.titleBar.setTitleText(getString(R.string.news_title));

			if(item.Link != null) {
				try {
					// Overview mode with a wide viewport starts the page zoomed out to fit the
					// screen width.
					wvContent.getSettings().setLoadWithOverviewMode(true);
					wvContent.getSettings().setUseWideViewPort(true);
					wvContent.getSettings().setJavaScriptEnabled(true);
					wvContent.getSettings().setBuiltInZoomControls(true);
					wvContent.loadUrl(item.Link);

					// Returning true after loading the URL keeps every followed link inside this
					// WebView.
					this.wvContent.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url){
							view.loadUrl(url);
							return true;
						}
					});

				} catch(Exception e) {}
			}
		} else {
			// Without an item only the default title is set and the WebView stays empty.
			this.titleBar.setTitleText(getString(R.string.news_title));
		}
		
	}
}
