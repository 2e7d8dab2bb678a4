/*
 * Lists PosVM items from MainViewModel in a ListView through POSItemAdapter. The array is read
 * once in onCreate, so the list shows later model changes only after the activity is created
 * again.
 */
package hac.mobile.gui.activities;

import android.os.Bundle;
import android.widget.ListView;

import hac.mobile.R;
import hac.mobile.applogic.adapters.POSItemAdapter;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.PosVM;

public class POSListActivity extends BaseActivity {
	private ListView lvPOSItems = null;
	private POSItemAdapter posItemAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_list_activity);

		this.lvPOSItems = (ListView) findViewById(R.id.lv_pos_items);

		PosVM[] itemsArray = MainViewModel.getInstance().getPOSItemsArray();

		posItemAdapter = new POSItemAdapter(this,
				0, itemsArray);

		// Assign adapter to List
		lvPOSItems.setAdapter(posItemAdapter);
	}
}
