package hac.mobile.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import hac.mobile.R;
import hac.mobile.applogic.adapters.CityFilterAdapter;
import hac.mobile.applogic.model.CityVM;
import hac.mobile.applogic.model.MainViewModel;

/**
 * Selections are written straight into the shared CityVM objects, so closing the screen is all it
 * takes to apply them. "All cities" and single cities are kept mutually exclusive, and at least
 * one item always stays selected.
 */
public class CityFilterActivity extends BaseActivity {
	
	private ListView lvCities = null;
	private CityFilterAdapter cityFilterAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_filter_activity);
		
		this.lvCities = (ListView)this.findViewById(R.id.lv_cities);
		
		final CityVM[] itemsArray = MainViewModel.getInstance().getFilterCitiesArray(); 
		
		this.cityFilterAdapter = new CityFilterAdapter(this, 0, itemsArray);  
		
		this.lvCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View itemView, int position, long id) {
				
				// The position indexes itemsArray directly, so the rows must keep the array's
				// order.
				CityVM selectedItem = itemsArray[position];
				
				// Clicking "All cities" while it is already selected does nothing, so the list
				// never ends up with nothing selected.
				if (selectedItem.ID == CityVM.AllCitiesItemID){
					// All cities item is clicked
					if (!selectedItem.Selected){
						// Unselect all cities an select All cities item
						for (CityVM city : itemsArray){
							city.Selected = false;
						}
						selectedItem.Selected = true;
						// Update items on screen to reflect change in selected status
						cityFilterAdapter = new CityFilterAdapter(CityFilterActivity.this, 0, itemsArray);  
						lvCities.setAdapter(cityFilterAdapter);
					}
				}
				else{
					// This must be the same object itemsArray holds, or the list would not show
					// its change.
					CityVM allCities = MainViewModel.getInstance().POSCities.get(CityVM.AllCitiesItemID);
					Boolean otherSelected = false;
					if (!selectedItem.Selected){
						// Current item is not selected so we need to select it
						selectedItem.Selected = true;

						// If item 'All Cities' is selected we need to deselect it and then re-create cityFilterAdapter
						if (allCities.Selected){
							allCities.Selected = false;
							// Update selected status of item 'All Cities'
							cityFilterAdapter = new CityFilterAdapter(CityFilterActivity.this, 0, itemsArray);  
							lvCities.setAdapter(cityFilterAdapter);
						}
						else {
							// Inform adapter that row is updated
							cityFilterAdapter.UpdateRow(itemView, selectedItem);
						}
					}
					else {
						// Current item is selected and we need to deselect it
						selectedItem.Selected = false;
						
						// Check if any other item is selected
						for (CityVM city : itemsArray){
							if (city.Selected){
								otherSelected = true;
								break;
							}
						}
						//If none of the other cities is selected we need to select 'All Cities' item
						if (!otherSelected){
							allCities.Selected = true;
							// Update selected status of item 'All Cities'
							cityFilterAdapter = new CityFilterAdapter(CityFilterActivity.this, 0, itemsArray);  
							lvCities.setAdapter(cityFilterAdapter);
						}
						else {
							// Inform adapter that row is updated
							cityFilterAdapter.UpdateRow(itemView, selectedItem);
						}
					}
				}
			}});
		this.lvCities.setAdapter(this.cityFilterAdapter);		
	}

	public void onTitleBarApplyClick(View view){
		this.finish();
	}
}
