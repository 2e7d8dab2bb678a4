/*
 * Fetches the transactions for one account and device between two dates by posting the filter as a
 * form, with the user's bearer token, to the transactions endpoint. downloadData does the work on
 * whichever thread calls it. doWork only delegates to it, and onPostExecute hands the list, or
 * null, to the optional listener. Once a request is attempted, the shared
 * MainViewModel.ENCTransactions follows its outcome: it is cleared before sending and set only
 * when a list is parsed.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.ENCTransactionVM;
import hac.mobile.applogic.model.ENCTransactionsRequestParams;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class OAuthGetTransactionListTask extends DefaultAsyncTask<Void, Integer, ArrayList<ENCTransactionVM>> 
{
	/**
	 * Must hold the two dates plus the account and device values. A null date makes formatting
	 * throw inside the try block, so the call ends with null.
	 */
	private ENCTransactionsRequestParams requestParams = null;
    private OnAuthGetTransactionListTaskCompleted listener = null;
	
    public OAuthGetTransactionListTask(ENCTransactionsRequestParams req, Activity parentActivity, OnAuthGetTransactionListTaskCompleted listener, String workingMessage)
    {
        super(parentActivity);
        this.listener = listener;
        this.workingMessage = workingMessage;
        this.requestParams = req;
    }
    
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }
    
    @Override
    protected ArrayList<ENCTransactionVM> doWork(Void... args) 
    {
    	return this.downloadData();
    }
    
    public ArrayList<ENCTransactionVM> downloadData() 
    {
    	ArrayList<ENCTransactionVM> ret = null;
    	
    	// Skipped entirely without a connection or an authenticated user; the shared list then
    	// keeps whatever it held, and null is returned.
    	if (this.connectionAvailable && MainViewModel.getInstance().isUserAuthenticated(this.parentActivity))
		{
    		// Cleared up front so that any failure below, including an exception, leaves no
    		// transactions from an earlier query.
    		MainViewModel.getInstance().ENCTransactions = null;
    		
        	HttpClient httpclient = new DefaultHttpClient();
        	// Both dates are formatted with this one API date format from ConstantsManager.
        	SimpleDateFormat df = ConstantsManager.getInstance().getApiDateFormat();
            HttpPost request = new HttpPost(ConstantsManager.getInstance().getApiUrl() + "/api/promet");
            
            try
            {
            	//add request header
			    request.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentUserAuthenticationToken.AccessToken);
			    
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("DatumOd", df.format(this.requestParams.DateFrom)));
				nameValuePairs.add(new BasicNameValuePair("DatumDo", df.format(this.requestParams.DateTo)));
				nameValuePairs.add(new BasicNameValuePair("Racun", this.requestParams.ENCAccountNumber));
				nameValuePairs.add(new BasicNameValuePair("ENC", this.requestParams.ENCDeviceNumber));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            	
                HttpResponse response = httpclient.execute(request);
                
                // A rejected response gives null without reading the body.
                if (!this.isResponseAuthenticated(response))
        		{
                	ret = null;
        		}
                else
                {
	                JSONArray responseJsonArray = JSONHelper.getJSONArrayFromHttpResponse(response);
	                
	                // An empty or unreadable body leaves ret null, which keeps the shared list
	                // cleared.
	                if (responseJsonArray != null)
	                	ret = ENCTransactionVM.FromJSONArray(responseJsonArray);
	                
	                if (ret == null)
	                {
	                	MainViewModel.getInstance().ENCTransactions = null;
	                	ret = null;
	                }
	                else
	                {
	                	MainViewModel.getInstance().ENCTransactions = ret;
	                }
                }
            }
            catch(Exception e) 
            {
            	Log.e("OAuthGetTransactionListTask", "Connection error");
        		e.printStackTrace();
            	ret = null;
            }
		}
    	
    	return ret;
    }
    
    @Override
    protected void onPostExecute(ArrayList<ENCTransactionVM> ret) 
    {
    	super.onPostExecute(ret);
    	
    	if (listener != null)
    		listener.onAuthGetTransactionListTaskCompleted(ret);
    }
}
