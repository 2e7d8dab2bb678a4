/*
 * Creates or updates one mobile phone entry for an ENC account, then reloads the phone list so the
 * caller gets the stored record. The request is a POST to the collection when the phone has no
 * MobitelId yet, and a PUT to that id otherwise. Both carry the same form fields and the user's
 * bearer token. After a parsed result, the task runs the phone list download synchronously on the
 * same background thread and makes the matching entry MainViewModel.CurrentENCMobilePhone.
 * onPostExecute passes the result, or null, to the optional listener.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.ENCMobilePhoneVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.SaveENCMobilePhoneResultVM;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OAuthSaveENCMobilePhoneTask extends DefaultAsyncTask<Void, Integer, SaveENCMobilePhoneResultVM> 
{
	private OnAuthSaveENCMobilePhoneTaskCompleted listener = null;
	/**
	 * This is the caller's own object: a create fills in its MobitelId from the server result, so
	 * the caller sees the new id as well.
	 */
	private ENCMobilePhoneVM mobilePhone = null;
	
    public OAuthSaveENCMobilePhoneTask(ENCMobilePhoneVM mp, Activity parentActivity, OnAuthSaveENCMobilePhoneTaskCompleted listener, String workingMessage)
    {
        super(parentActivity);
        this.listener = listener;
        this.workingMessage = workingMessage;
        this.mobilePhone = mp;
    }
    
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }
    
    @Override
    protected SaveENCMobilePhoneResultVM doWork(Void... args) 
    {
    	return this.downloadData();
    }
    
    public SaveENCMobilePhoneResultVM downloadData() 
    {
    	SaveENCMobilePhoneResultVM ret = null;
    	
    	if (this.connectionAvailable && MainViewModel.getInstance().isUserAuthenticated(this.parentActivity))
		{
    		HttpClient httpclient = new DefaultHttpClient();
            HttpUriRequest request;
            
            // Example: a null MobitelId sends a POST to /api/mobitel, while MobitelId 7 sends a
            // PUT to /api/mobitel/7.
            if (this.mobilePhone.MobitelId == null)
            	request = new HttpPost(ConstantsManager.getInstance().getApiUrl() + "/api/mobitel");
            else
            	request = new HttpPut(ConstantsManager.getInstance().getApiUrl() + "/api/mobitel/" + mobilePhone.MobitelId.toString());
           
            try
            {
			    request.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentUserAuthenticationToken.AccessToken);
			    
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    // A null PartnerId makes toString throw inside the try block, so the call returns
			    // null.
			    nameValuePairs.add(new BasicNameValuePair("PartnerId", mobilePhone.PartnerId.toString()));
			    nameValuePairs.add(new BasicNameValuePair("RacunId", mobilePhone.RacunId));
			    nameValuePairs.add(new BasicNameValuePair("EncBroj", mobilePhone.ENCBroj));
			    nameValuePairs.add(new BasicNameValuePair("MobitelDrzava", mobilePhone.MobitelDrzava));
			    nameValuePairs.add(new BasicNameValuePair("MobitelPredbroj", mobilePhone.MobitelPredbroj));
			    nameValuePairs.add(new BasicNameValuePair("MobitelBroj", mobilePhone.MobitelBroj));
			    ((HttpEntityEnclosingRequestBase)request).setEntity(new UrlEncodedFormEntity(nameValuePairs));
            			    
                HttpResponse response = httpclient.execute(request);
                
                if (!this.isResponseAuthenticated(response))
        		{
                	ret = null;
        		}
                else
                {
	                JSONObject responseJsonObj = JSONHelper.getJSONObjectFromHttpResponse(response);
	                
	                if (responseJsonObj != null)	                
	                	ret = SaveENCMobilePhoneResultVM.FromJSONObject(responseJsonObj);
	                
	                if (ret == null)
	                {
	                	ret = null;
	                }
	                else
	                {
	                	// Only a newly created phone takes the id from the result; an update keeps
	                	// its own id.
	                	if (this.mobilePhone.MobitelId == null)
	                		this.mobilePhone.MobitelId = ret.MobitelId;
	                }
                }
            }
            catch(Exception e) 
            {
            	Log.e("OAuthSaveENCMobilePhoneTask", "Connection error");
        		e.printStackTrace();
            	ret = null;
            }
            
            // The reload runs only after a parsed save result, so a failed save does not touch the
            // current phone.
            if(ret != null)
            {
            	//because we need to download mobile phones again... a little bit dirty
            	OAuthGetENCMobilePhonesTask task = new OAuthGetENCMobilePhonesTask(true, this.parentActivity, null, null);
            	// Set by hand because the inner task never goes through execution; the outer check
            	// has already required a connection.
            	task.setConnectionAvailable();
            	HashMap<Integer, ENCMobilePhoneVM> items = task.downloadData();
            	
            	// If the reload fails, the save result is still returned, only without mobilePhone
            	// set. Example: a create returning MobitelId 42 looks up key 42, and a missing key
            	// makes both the current phone and ret.mobilePhone null.
            	if (items != null && mobilePhone.MobitelId != null)
            	{
            		ENCMobilePhoneVM vm = items.get(mobilePhone.MobitelId);
            		MainViewModel.getInstance().CurrentENCMobilePhone = vm;
            		ret.mobilePhone = vm;
            	}
            }
		}
    	
    	return ret;
    }
    
    @Override
    protected void onPostExecute(SaveENCMobilePhoneResultVM ret) 
    {
    	super.onPostExecute(ret);
    	
    	if (listener != null)
    		listener.onAuthSaveENCMobilePhoneTaskCompleted(ret);
    }
}
