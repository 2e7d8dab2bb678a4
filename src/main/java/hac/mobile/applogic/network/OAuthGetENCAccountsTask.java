/*
 * Downloads the logged-in user's ENC accounts from "/api/racun/{language}" as a map keyed by
 * string and caches it in MainViewModel.ENCAccounts. downloadData returns the cached map unless
 * forceDownload is set, and it requires user authentication and sends the user token. The voucher
 * and mobile-phone tasks call downloadData directly on their own worker threads; doWork here only
 * delegates to it. A failed parse clears the cache, while a rejected response or an exception
 * leaves it untouched.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.ENCAccountVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Dohvat HAC računa autentificiranog korisnika
 * 
 *
 */
public class OAuthGetENCAccountsTask extends DefaultAsyncTask<Void, Integer, HashMap<String, ENCAccountVM>> 
	{

		private OnAuthGetENCAccountsTaskCompleted listener = null;
	/**
	 * When false, an existing ENCAccounts map is returned without any request.
	 */
	private Boolean forceDownload = false;

	/**
	 * Konstruktor
	 * 
	 * @param parentActivity
	 *            {@link Activity} site poziva task
	 * @param nextTaskToExecute
	 *            {@link DefaultAsyncTask}  koja se izvršava nakon pozvanog taska           
	 */
	public OAuthGetENCAccountsTask(Boolean forceDownload, Activity parentActivity, DefaultAsyncTask nextTaskToExecute) 
		{
		super(parentActivity);
		this.forceDownload = forceDownload;
		this.nextTaskToExecute = nextTaskToExecute;
		}

	/**
	 * Konstruktor
	 * 
	 * @param forceDownload
	 *            true ako je podatke potrebno dohvatiti s interneta
	 * @param parentActivity
	 *            {@link Activity} site poziva task
	 * @param listener
	 * 			 Handler za <b>onAuthGetENCAccountsTaskCompleted</b> event
	 * @param workingMessage
	 *            Poruka koja se prikazuje tijekom pokretnja taska 
	 */
	public OAuthGetENCAccountsTask(Boolean forceDownload, Activity parentActivity, OnAuthGetENCAccountsTaskCompleted listener, String workingMessage) 
		{
		super(parentActivity);
		this.listener = listener;
		this.workingMessage = workingMessage;
		this.forceDownload = forceDownload;
		}

	@Override
	protected void onPreExecute() 
	{
	if(MainViewModel.getInstance().ENCAccounts != null && !forceDownload)
		{
		Log.d("OAuthGetENCAccountsTask", "ENC Accounts already downloaded");
		}
		else
			{
			// On a forced refresh over existing data, workingMessage is cleared before the base
			// pre-execute step, so the refresh runs without the message.
			if(MainViewModel.getInstance().ENCAccounts != null)
				{
				workingMessage = null;
				}
			Log.d("OAuthGetENCAccountsTask", "ENC Accounts are not downloaded");
			super.onPreExecute();
			}
	}

		@Override
		protected HashMap<String, ENCAccountVM> doWork(Void... params) 
			{
			 return downloadData();
			}

	/**
	 * Dohvat podatke sa HAC servisa
	 * @return {@link ENCAccountVM}
	 */
		public HashMap<String, ENCAccountVM> downloadData()
			{
			HashMap<String, ENCAccountVM> ret = null;
			if(MainViewModel.getInstance().ENCAccounts != null && !forceDownload)
				{
				return MainViewModel.getInstance().ENCAccounts;
				}

			// Accounts belong to a user, so user authentication is required here rather than the
			// application authorization the configuration task checks.
			if(!connectionAvailable || !MainViewModel.getInstance().isUserAuthenticated(parentActivity))
				{
				return ret;
				}

			String getUrl = ConstantsManager.getInstance().getApiUrl() + "/api/racun/" + MainViewModel.getInstance().getCurrentLanguage();
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(getUrl);

			try 
				{
				// Sends the user authentication token, not the application token the public-data
				// tasks use.
				get.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentUserAuthenticationToken.AccessToken);

				HttpResponse response = client.execute(get);
				// A response that fails the authentication check returns null and keeps the
				// current cache.
				if(!isResponseAuthenticated(response))
					{
					return ret;
					}

				JSONArray a = JSONHelper.getJSONArrayFromHttpResponse(response);

				if(a != null)
					{
					ret = ENCAccountVM.FromJSONArray(a);
					}

				if(ret != null)
					{
					MainViewModel.getInstance().ENCAccounts = ret;
					}
				else
					{
					// Clearing the cache makes a later unforced call try the server again instead
					// of returning stale accounts.
					MainViewModel.getInstance().ENCAccounts = null;
					ret = null;
					}
				} catch(Exception e)
				{
				// The exception is logged only; ret is still null, so callers and the listener see
				// null.
				Log.e("OAuthGetENCAccountsTask", "Connection error");
				e.printStackTrace();
				}

			return ret;
			}
		
 /**
	 * Ako postoji slušač šalje dobiveni objekt
	 */
	@Override
	protected void onPostExecute(HashMap<String, ENCAccountVM> accounts) 
		{
		super.onPostExecute(accounts);
		if(listener != null)
			{
			// Receives the cached map, the freshly parsed map, or null.
			listener.onAuthGetENCAccountsTaskCompleted(accounts);
			}
		}
	}
