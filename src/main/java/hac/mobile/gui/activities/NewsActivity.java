/*
 * Shows news items in a list and reloads them through an async task each time the activity
 * resumes. Tapping a row stores that item as MainViewModel.CurrentHACInfoItem and opens
 * NewsDetailsActivity, which reads it from there.
 */
package hac.mobile.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hac.mobile.R;
import hac.mobile.applogic.adapters.HACInfoItemAdapter;
import hac.mobile.applogic.model.HACInfoVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.OAuthGetHACInfoTask;
import hac.mobile.applogic.network.OnAuthGetHACInfoTaskCompleted;

import java.util.ArrayList;

/**
 * Implements the task callback, so the download task hands its result back to this activity.
 */
public class NewsActivity extends BaseActivity implements OnAuthGetHACInfoTaskCompleted {
	private ListView lvHACInfoItems = null;
	private HACInfoItemAdapter hacInfoItemAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity);
		this.setUpListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Running in onResume means the list is reloaded on first show and again on each return
		// from the details screen.
		OAuthGetHACInfoTask provider = new OAuthGetHACInfoTask(false, this, this, getResources().getString(R.string.download_data_text));
		provider.execute();
	}

	private void setUpListView() {
		this.lvHACInfoItems = (ListView) findViewById(R.id.lvHACInfoItems);
		this.lvHACInfoItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A click can only arrive after an adapter has been set, so hacInfoItemAdapter is
			// non-null here.
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				// The tapped row's item, from the sorted array the list shows.
				HACInfoVM selectedItem = hacInfoItemAdapter.getItem(position);
				// The item is handed over through the shared model, not as an intent extra.
				MainViewModel.getInstance().CurrentHACInfoItem = selectedItem;
				
				Intent i = new Intent(NewsActivity.this, NewsDetailsActivity.class);
				startActivity(i);
			}
		});
	}

	public void onAuthGetInfoTaskCompleted(ArrayList<HACInfoVM> infoItems) {
		HACInfoVM[] itemsArray = null;

		try {
			// A null result keeps the previous adapter. The rows come from MainViewModel, not from
			// infoItems.
			if (infoItems != null) {
				itemsArray = MainViewModel.getInstance()
						.getHACInfoItemsArray();
				this.hacInfoItemAdapter = new HACInfoItemAdapter(this,
						0, itemsArray);
				this.lvHACInfoItems.setAdapter(this.hacInfoItemAdapter);
			}
		} catch (Exception e) {
			// Errors are only logged; the list keeps whatever it showed before.
			Log.e("NewsActivity", "onAuthGetInfoTaskCompleted - error");
			e.printStackTrace();
		}
	}
}
