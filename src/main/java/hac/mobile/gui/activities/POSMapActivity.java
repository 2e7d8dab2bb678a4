/*
 * Shows point-of-sale items as clustered markers on a Google map centred on the device's location.
 * Three independent asynchronous sources each set a flag and then call showPOSItems: the map
 * fragment, polled through a Handler until it returns a map; the download task; and the location
 * client. Only the call that finds all three flags true draws the items, which it reads from the
 * shared MainViewModel rather than from the task's result list. Before opening another activity,
 * the camera zoom and target are saved so that setMapCamera does not recentre the map later.
 */
package hac.mobile.gui.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import hac.mobile.R;
import hac.mobile.applogic.adapters.POSItemInfoWindowAdapter;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.POSMapItem;
import hac.mobile.applogic.model.PosVM;
import hac.mobile.applogic.network.OAuthGetPOSItemsTask;
import hac.mobile.applogic.network.OnAuthGetPOSItemsTaskCompleted;
import hac.mobile.applogic.util.ConstantsManager;
import hac.mobile.applogic.util.DialogHelper;
import hac.mobile.applogic.util.GooglePlayServcesHelper;
import hac.mobile.gui.views.TitleBarView;

import java.util.ArrayList;

public class POSMapActivity extends BaseActivity implements OnAuthGetPOSItemsTaskCompleted,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, ClusterManager.OnClusterClickListener<POSMapItem> {

	/**
	 * Posts setUpMapRunnable to retry map setup; it is created in onResume only while the map is
	 * still null, and StopSetUpMapRunnable sets it back to null.
	 */
	private Handler checkMapInitializedHandler = null;
	/**
	 * One of the three gates checked by showPOSItems and setMapCamera.
	 */
	private Boolean mapInitialized = false;
	private TitleBarView titleBar = null;
	
	private GoogleMap map = null;
	private Runnable setUpMapRunnable = null;
	private LatLng currentLocation = null;
	private LocationClient locationClient = null;
	
	/**
	 * Set to true only when a download returns a non-empty list; onResume resets it before each
	 * new download.
	 */
	private Boolean posItemsRetreived = false;
	private Boolean locationAcquired = false;
	
	private ClusterManager<POSMapItem> clusterManager = null;
	private POSItemInfoWindowAdapter posItemInfoWindowAdapter = null;
	
	/**
	 * -1 together with a null lastCameraPosition means no camera state has been saved, so
	 * setMapCamera centres on currentLocation.
	 */
	private float lastZoom = -1;
	private LatLng lastCameraPosition = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.pos_map_activity);
	    
	    titleBar = (TitleBarView) findViewById(R.id.posList_titleBar);
	    
	    // The activity serves as context, connection callback and failure listener, so onConnected
	    // or onConnectionFailed supplies the location gate.
	    this.locationClient = new LocationClient(this, this, this);
	    
	    // Shared map type, read by showPOSItems and setMapCamera; it is reset to normal each time
	    // the activity is created.
	    MainViewModel.getInstance().MapType = GoogleMap.MAP_TYPE_NORMAL;
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  this.locationClient.connect();      
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Cleared before a new download starts, so showPOSItems waits for the fresh result rather
		// than drawing with the previous flag.
		this.posItemsRetreived = false;
		
    	OAuthGetPOSItemsTask provider = new OAuthGetPOSItemsTask(false, this, this, this.getResources().getString(R.string.download_data_text));
		provider.execute();
		
		// Map setup only starts when Play services are available and no map has been obtained yet;
		// on later resumes the existing map is reused.
		if (GooglePlayServcesHelper.getInstance().servicesConnected(this) && this.map == null)
		{
			checkMapInitializedHandler = new Handler();
			
			setUpMapRunnable = new Runnable()
		    {
		        @Override
		        public void run ()
		        {
		        	setUpMapIfNeeded();
		        }
		    };
			
			// The first attempt runs immediately, and any retries come from the posted runnable.
			this.setUpMapIfNeeded();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	
		// Removes any pending retry so that map polling stops while the activity is not in the
		// foreground.
		this.StopSetUpMapRunnable();
	}
	
	@Override
	protected void onStop()
	{
		// Pairs with connect() in onStart, so each start produces a fresh onConnected or
		// onConnectionFailed callback.
		this.locationClient.disconnect();
		
	    super.onStop();
	    
	    this.StopSetUpMapRunnable();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		this.StopSetUpMapRunnable();
	}
	
	public void onClick(View view)
	{
		switch (view.getId())
		{
		    case R.id.pos_list_btnList:
		    {
		    	if (this.map != null) {
		    		// Saving these values makes setMapCamera skip recentring when the map is
		    		// redrawn after the user returns.
		    		this.lastZoom = this.map.getCameraPosition().zoom;
		    		this.lastCameraPosition = this.map.getCameraPosition().target;
		    	}
		    	
		    	Intent i = new Intent(this, POSListActivity.class);
		    	startActivity(i);
		    	break;
		    }
		}
	}
	
	public void onTitleBarSettingsClick(View view)
	{
    	if (this.map != null) {
    		this.lastZoom = this.map.getCameraPosition().zoom;
    		this.lastCameraPosition = this.map.getCameraPosition().target;
    	}
		
		Intent i = new Intent(this, MapTypeDialogActivity.class);
    	startActivity(i);
	}
	
	public void onTitleBarSearchClick(View view)
	{
    	if (this.map != null) {
    		this.lastZoom = this.map.getCameraPosition().zoom;
    		this.lastCameraPosition = this.map.getCameraPosition().target;
    	}
    	
    	Intent i = new Intent(this, CityFilterActivity.class);
    	startActivity(i);
	}
	private void setUpMapIfNeeded()
	{
		if (map == null)
		{
			// getMap can return null while the fragment is not ready yet; in that case the else
			// branch schedules another try.
			map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
			if (map != null)
			{
				this.mapInitialized = true;
				
				this.showPOSItems();
			}
			else
			{
				// The runnable calls this method again, which gives a polling loop that ends when
				// a map is obtained or StopSetUpMapRunnable removes the callback.
				this.checkMapInitializedHandler.postDelayed(this.setUpMapRunnable, ConstantsManager.CheckMapIntializedDelay);
			}
		}
		else
		{
			this.mapInitialized = true;
		}
	}
	
	/**
	 * Safe to call repeatedly: after the first call the runnable is null, so later calls do
	 * nothing.
	 */
	private void StopSetUpMapRunnable()
	{
		if (this.setUpMapRunnable != null)
		{
			this.checkMapInitializedHandler.removeCallbacks(this.setUpMapRunnable);
			this.setUpMapRunnable = null;
			this.checkMapInitializedHandler = null;
		}
	}

	@Override
	public void onAuthGetPOSItemsTaskCompleted(ArrayList<PosVM> posItems)
	{
		// A null or empty list counts as a failure; the flag stays false, so nothing is drawn.
		if (posItems == null || posItems.size() == 0)
		{
			DialogHelper.ShowMessageDialog(this, this.getResources().getString(R.string.message_download_data_failed), this.getResources().getString(R.string.message_error));
			
			this.posItemsRetreived = false;
		}
		else
		{			
			this.posItemsRetreived = true;
			
			this.showPOSItems();
		}
	}
	
	@Override
	public void onConnected(Bundle bundle)
	{
		// The last known location can be null, for example when no fix is available, and then the
		// default location is used.
		Location loc = this.locationClient.getLastLocation();
		if (loc == null)
		{
			this.currentLocation = ConstantsManager.getInstance().getDefaultLocation();
		}
		else
		{
			this.currentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
		}
		
		this.locationAcquired = true;
		
		this.showPOSItems();
	}

	@Override
	public void onDisconnected()
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// A failed connection still opens the location gate, using the default location, so the
		// items can still be shown.
		this.currentLocation = ConstantsManager.getInstance().getDefaultLocation();
		
		this.locationAcquired = true;
		
		this.showPOSItems();
	}

	private void showPOSItems()
	{
		// Whichever of the three callbacks arrives last passes this check. It can pass again
		// later, for example after another download on resume, so the whole setup below must be
		// repeatable.
		if (this.mapInitialized && this.posItemsRetreived && this.locationAcquired)
		{
			map.setMyLocationEnabled(true);
			
			//if we got the POS object create by the time we have the map object
			clusterManager = new ClusterManager<POSMapItem>(this, map);
			
			posItemInfoWindowAdapter = new POSItemInfoWindowAdapter(this);
            
			map.setOnCameraChangeListener(clusterManager);
			map.setOnMarkerClickListener(clusterManager);
			map.setInfoWindowAdapter(clusterManager.getMarkerManager());
			
			map.setMapType(MainViewModel.getInstance().MapType);
			
			clusterManager.setOnClusterClickListener(this);
			//add listener for clicking on single cluster item
			clusterManager.setOnClusterItemClickListener(posItemInfoWindowAdapter);
			clusterManager.getMarkerCollection().setOnInfoWindowAdapter(posItemInfoWindowAdapter);
            
			// Clearing both the items and the map markers before adding again prevents duplicate
			// markers when this method runs more than once.
			clusterManager.clearItems();
			map.clear();
			
			for (PosVM pos : MainViewModel.getInstance().getPOSItemsArray())
			{
				POSMapItem item = new POSMapItem(pos.Lat, pos.Lon, pos);
				
				clusterManager.addItem(item);
			}
			
			// The camera is placed before clustering, so the clusters are computed for the final
			// view.
			this.setMapCamera();
			
			clusterManager.cluster();
		}
	}
	
	public void setMapCamera()
	{
		if (this.mapInitialized && this.posItemsRetreived && this.locationAcquired)
		{
			if (map.getMapType() != MainViewModel.getInstance().MapType)
			{
				map.setMapType(MainViewModel.getInstance().MapType);
			}
			
			// On the first display both values are unset, so the camera moves to currentLocation
			// at zoom 8; once the user has left through a button, for example with zoom 12 saved,
			// the camera is left where it is.
			if (this.lastZoom == -1 || this.lastCameraPosition == null)
			{
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.currentLocation, 8));
			}
		}
	}

	@Override
	public boolean onClusterClick(Cluster<POSMapItem> cluster) {
        // Returning false reports the click as not consumed by this listener.
        return false;
	}
}
