/*
 * Loads the signed-in user's profile, using the user id in the current authentication token, and
 * caches it as MainViewModel.UserInfoModel. A cached model is returned unless forceDownload is
 * set, and onPreExecute runs the base pre-execute step only when a download will happen.
 * downloadData is public, so other tasks can call it directly and synchronously; the save-profile
 * task does this to reload after a save. Any failure yields null, which the optional listener
 * receives.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.UserInfoVM;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class OAuthGetUserInfoTask extends DefaultAsyncTask<Void, Integer, UserInfoVM> 
{
	private OnAuthGetUserInfoTaskCompleted listener = null;
	/**
	 * When true, the cached profile is ignored and a request is attempted.
	 */
	private Boolean forceDownload = false;
	
	public OAuthGetUserInfoTask(Boolean forceDownload, Activity parentActivity, DefaultAsyncTask nextTaskToExecute)
	{
		super(parentActivity);
		this.forceDownload = forceDownload;
		this.nextTaskToExecute = nextTaskToExecute;
	}
	
    public OAuthGetUserInfoTask(Boolean forceDownload, Activity parentActivity, OnAuthGetUserInfoTaskCompleted listener, String workingMessage)
    {
        super(parentActivity);
        this.listener = listener;
        this.workingMessage = workingMessage;
        this.forceDownload = forceDownload;  
    }
    
    protected void onPreExecute() 
    {
    	if (MainViewModel.getInstance().UserInfoModel == null || forceDownload)
		{
    		// When a profile already exists and a refresh is forced, the working message is
    		// dropped before the base step runs.
    		if (MainViewModel.getInstance().UserInfoModel != null)
				this.workingMessage = null; 
    		
			Log.d("OAuthGetUserInfoTask", "User info is not downloaded");
			super.onPreExecute();
		}
		else
		{
			Log.d("OAuthGetUserInfoTask", "User info already downloaded");
		}
    }
    
    @Override
    protected UserInfoVM doWork(Void... args) 
    {
    	return this.downloadData();
    }
    
    public UserInfoVM downloadData()
    {
    	UserInfoVM ret = null;
    	
    	if (MainViewModel.getInstance().UserInfoModel != null && !forceDownload)
		{
    		ret = MainViewModel.getInstance().UserInfoModel;
		}
    	else if (this.connectionAvailable && MainViewModel.getInstance().isUserAuthenticated(this.parentActivity))
		{
    		HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(ConstantsManager.getInstance().getApiUrl() + "/api/korisnik/" + MainViewModel.getInstance().CurrentUserAuthenticationToken.UserID.toString());
            
            try
            {
			    request.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentUserAuthenticationToken.AccessToken);
                HttpResponse response = httpclient.execute(request);
                
                if (!this.isResponseAuthenticated(response))
        		{
                	ret = null;
        		}
                else
                {
	                JSONObject responseJsonObj = JSONHelper.getJSONObjectFromHttpResponse(response);
	                
	                if (responseJsonObj != null)
	                {
	                	ret = UserInfoVM.FromJSONObject(responseJsonObj);
	                }
	                
	                // A response that is accepted but parses to null clears the cached profile
	                // rather than keeping the old one.
	                if (ret == null)
	                {
	                	MainViewModel.getInstance().UserInfoModel = null;
	                	ret = null;
	                }
	                else
	                {
	                	MainViewModel.getInstance().UserInfoModel = ret;
	                }
                }
            }
            catch(Exception e) 
            {
            	Log.e("OAuthGetUserInfoTask", "Connection error");
        		e.printStackTrace();
            	ret = null;
            }
		}
    	
    	return ret;
    }
    
    @Override
    protected void onPostExecute(UserInfoVM ret) 
    {
    	super.onPostExecute(ret);
    	
    	if (listener != null)
    		listener.onAuthGetUserInfoTaskCompleted(ret);
    }
}
