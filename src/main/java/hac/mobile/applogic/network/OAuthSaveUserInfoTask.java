/*
 * Saves edits to the user's profile with a PUT of UTF-8 form fields to the user's record, then
 * reloads the profile so the returned model matches the server. The reload calls
 * OAuthGetUserInfoTask.downloadData synchronously with forceDownload set, which also refreshes
 * MainViewModel.UserInfoModel. Any failure, and any accepted reply other than 200, ends with null,
 * which onPostExecute hands to the optional listener.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.UserInfoVM;
import hac.mobile.applogic.util.ConstantsManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class OAuthSaveUserInfoTask extends DefaultAsyncTask<Void, Integer, UserInfoVM> 
{
	private OnAuthSaveUserInfoTaskCompleted listener = null;
	/**
	 * ID and PostanskiBroj are turned into strings, so both must be non-null. ID is read before
	 * the try block, while a null PostanskiBroj throws inside it and yields null.
	 */
	private UserInfoVM userInfo = null;
	
    public OAuthSaveUserInfoTask(UserInfoVM userInfo, Activity parentActivity, OnAuthSaveUserInfoTaskCompleted listener, String workingMessage)
    {
        super(parentActivity);
        this.listener = listener;
        this.workingMessage = workingMessage;
        this.userInfo = userInfo;
    }
    
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }
    
    @Override
    protected UserInfoVM doWork(Void... args) 
    {
    	return this.downloadData();
    }
    
    public UserInfoVM downloadData() 
    {
    	UserInfoVM ret = null;
    	
    	if (this.connectionAvailable && MainViewModel.getInstance().isUserAuthenticated(this.parentActivity))
		{
    		HttpClient httpclient = new DefaultHttpClient();
    		HttpPut request = new HttpPut(ConstantsManager.getInstance().getApiUrl() + "/api/korisnik/" + this.userInfo.ID.toString());
           
            try
            {
			    request.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentUserAuthenticationToken.AccessToken);
			    // The charset is given both in this header and in the entity, so non-ASCII names
			    // and addresses are sent as UTF-8.
			    request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			    // The capacity of 8 matches the eight fields added below.
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			    nameValuePairs.add(new BasicNameValuePair("Ime", this.userInfo.Ime));
			    nameValuePairs.add(new BasicNameValuePair("Prezime", this.userInfo.Prezime));
			    nameValuePairs.add(new BasicNameValuePair("Email", this.userInfo.Email));
			    nameValuePairs.add(new BasicNameValuePair("Adresa", this.userInfo.Adresa));
			    nameValuePairs.add(new BasicNameValuePair("PostanskiBroj", this.userInfo.PostanskiBroj.toString()));
			    nameValuePairs.add(new BasicNameValuePair("Mjesto", this.userInfo.Mjesto));
			    nameValuePairs.add(new BasicNameValuePair("Telefon", this.userInfo.Telefon));
			    nameValuePairs.add(new BasicNameValuePair("Mobitel", this.userInfo.Mobitel));
			    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                
                HttpResponse response = httpclient.execute(request);
                
                if (!this.isResponseAuthenticated(response))
        		{
                	ret = null;
        		}
                else
                {
	                // Only exactly 200 counts as saved; another success code such as 204 leaves
	                // ret null.
	                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	                {
		               	// The cache is cleared before the reload, and ret becomes whatever the
		               	// reload returns. A failed reload therefore makes the call return null
		               	// even though the save went through.
		               	MainViewModel.getInstance().clearUserInfoDataCache();    
		                //because we need to download new infos... a little bit dirty
		                OAuthGetUserInfoTask task = new OAuthGetUserInfoTask(true, this.parentActivity, null, null);
		                // Set by hand because the inner task never goes through execution; the
		                // outer check has already required a connection.
		                task.setConnectionAvailable();
		                ret = task.downloadData();
	                }
                }
            }
            catch(Exception e) 
            {
            	Log.e("OAuthSaveUserInfoTask", "Connection error");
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
    		listener.onAuthSaveUserInfoTaskCompleted(ret);
    }
}
