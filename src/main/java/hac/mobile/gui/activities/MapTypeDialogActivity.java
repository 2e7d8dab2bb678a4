/*
 * Shows a dialog for picking the map type and highlights the button that matches the type stored
 * in MainViewModel. Any click stores the chosen GoogleMap type constant and closes the dialog. The
 * screen that opened it reads the shared value afterwards.
 */
package hac.mobile.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;

import hac.mobile.R;
import hac.mobile.applogic.model.MainViewModel;

/**
 * Map type dialog activity.
 */
public class MapTypeDialogActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_type_dialog_activity);

        Button btn = null;
        // A stored type other than normal, satellite or hybrid leaves every button unselected.
        switch (MainViewModel.getInstance().MapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                btn = (Button)findViewById(R.id.btnMap);
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                btn = (Button)findViewById(R.id.btnSatelite);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                btn = (Button)findViewById(R.id.btnHybrid);
                break;
        }

        if (btn != null)
            btn.setSelected(true);
	}

    public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnMap:
			MainViewModel.getInstance().MapType = GoogleMap.MAP_TYPE_NORMAL;
			break;
		case R.id.btnSatelite:
			MainViewModel.getInstance().MapType = GoogleMap.MAP_TYPE_SATELLITE;
			break;
		case R.id.btnHybrid:
			MainViewModel.getInstance().MapType = GoogleMap.MAP_TYPE_HYBRID;
			break;
		}
		
		// The dialog closes on any click, and a click on an unlisted view leaves MapType
		// unchanged.
		finish();
	}
}
