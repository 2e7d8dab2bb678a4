/*
 * Loads the list of points of sale and their cities for the current language, and keeps the result
 * in the shared MainViewModel so later runs can reuse it. A run reuses MainViewModel.POSItems
 * unless that list is null or forceDownload is set. Otherwise it sends a GET with the
 * application's bearer token and stores both the parsed items and the cities. onPreExecute and
 * doWork make the same cache test, so the base pre-execute step runs only when a download will
 * happen. The result, or null on any failure, goes to the optional listener in onPostExecute.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.CityVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.PosVM;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class OAuthGetPOSItemsTask extends DefaultAsyncTask<Void, Integer, ArrayList<PosVM>> 
{
	/**
	 * Null when the task is built with the chaining constructor, so onPostExecute then notifies no
	 * one.
	 */
	private OnAuthGetPOSItemsTaskCompleted listener = null;
	private Boolean forceDownload = false;
	
	/**
	 * Chaining form: stores the task to run afterwards and sets no listener or working message.
	 */
	public OAuthGetPOSItemsTask(Boolean forceDownload, Activity parentActivity, DefaultAsyncTask nextTaskToExecute)
	{
		super(parentActivity);
		this.forceDownload = forceDownload;
		this.nextTaskToExecute = nextTaskToExecute;
	}
	
    public OAuthGetPOSItemsTask(Boolean forceDownload, Activity parentActivity, OnAuthGetPOSItemsTaskCompleted listener, String workingMessage)
    {
        super(parentActivity);
        this.listener = listener;
        this.workingMessage = workingMessage;
        this.forceDownload = forceDownload;  
    }
    
    protected void onPreExecute() 
    {
    	if (MainViewModel.getInstance().POSItems == null || forceDownload)
		{
			Log.d("OAuthGetPOSItemsTask", "POS items are not downloaded");
			super.onPreExecute();
		}
		else
		{
			Log.d("OAuthGetPOSItemsTask", "POS items already downloaded");
		}
    }
    
    @Override
    protected ArrayList<PosVM> doWork(Void... args) 
    {
    	ArrayList<PosVM> posItems = null;
    	
    	// Cached data wins unless forced: with items cached and forceDownload false, no request is
    	// made and the cached list is returned as is.
    	if (MainViewModel.getInstance().POSItems != null && !forceDownload)
		{
    		posItems = MainViewModel.getInstance().POSItems;
		}
    	else if (this.connectionAvailable && MainViewModel.getInstance().isApplicationAuthorized(this.parentActivity))
		{
    		HashMap<Integer, CityVM> posCities = null;
    		HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(ConstantsManager.getInstance().getApiUrl() + "/api/lokacija/" + MainViewModel.getInstance().getCurrentLanguage());
            
            try
            {
            	//add request header
			    request.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentApplicationAuthorizationToken.AccessToken);
                HttpResponse response = httpclient.execute(request);
                
                if (!this.isResponseAuthorized(response))
        		{
                	posItems = null;
        		}
                else
                {
	                JSONObject responseJsonObj = JSONHelper.getJSONObjectFromHttpResponse(response);
	                
                	// Items and cities are both read from this one response object.
                	if (responseJsonObj != null)
                	{
	                	posItems = PosVM.FromJSONArray(responseJsonObj);
	                	posCities = CityVM.FromJSONArray(responseJsonObj);
                	}
                	
                	if (posItems == null)
	                {
                		posItems = null;
	                }
	                else
	                {
	                	// The cache is written only for a non-null item list, so a failed refresh
	                	// keeps the previous list.
	                	MainViewModel.getInstance().POSItems = posItems;
	                	MainViewModel.getInstance().setUpPOSCities(posCities, this.parentActivity);
	                }
                }
            }
            catch(Exception e) 
            {
            	Log.e("OAuthGetPOSItemsTask", "Connection error");
        		e.printStackTrace();
            	posItems = null;
            }
		}
    	
    	return posItems;
    }
    
    @Override
    protected void onPostExecute(ArrayList<PosVM> posItems) 
    {
    	super.onPostExecute(posItems);
    	
    	if (listener != null)
    		listener.onAuthGetPOSItemsTaskCompleted(posItems);
    }


    @Override
    protected void executeCopy()
    {
    	// A fresh instance carries over the flag, activity, listener, working message and next
    	// task, and runs in place of this one.
    	OAuthGetPOSItemsTask ret = new OAuthGetPOSItemsTask(this.forceDownload, this.parentActivity, this.listener, this.workingMessage);
    	ret.nextTaskToExecute = this.nextTaskToExecute;

    	ret.execute();
    }
}
