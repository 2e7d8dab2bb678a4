/*
 * Fetches info items for the current language from "/api/info/{language}" and caches the list in
 * MainViewModel.HACInfoItems. The whole fetch sits in doWork: it returns the cached list unless
 * forceDownload is set, and otherwise checks application authorization, requests with the
 * application token and parses the array. Because no separate public download method exists, the
 * fetch runs only through execute, not inline from another task. executeCopy rebuilds the task
 * from its fields so that it can run again.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.HACInfoVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Dohvat HAC info vijesti
 * 
 *
 */
public class OAuthGetHACInfoTask extends DefaultAsyncTask<Void, Integer, ArrayList<HACInfoVM>> 
	{

	private OnAuthGetHACInfoTaskCompleted listener = null;
	/**
	 * When false, an existing HACInfoItems list is returned without a request.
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
	public OAuthGetHACInfoTask(Boolean forceDownload, Activity parentActivity, DefaultAsyncTask nextTaskToExecute) 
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
	 * 			 Handler za <b>onAuthGetInfoTaskCompleted</b> event
	 * @param workingMessage
	 *            Poruka koja se prikazuje tijekom pokretnja taska 
	 */
	public OAuthGetHACInfoTask(Boolean forceDownload, Activity parentActivity, OnAuthGetHACInfoTaskCompleted listener, String workingMessage) 
		{
		super(parentActivity);
		this.listener = listener;
		this.workingMessage = workingMessage;
		this.forceDownload = forceDownload;
		}

	@Override
	protected void onPreExecute() 
		{
		if(MainViewModel.getInstance().HACInfoItems != null && !forceDownload)
			{
			Log.d("OAuthGetHACInfoTask", "Info items already downloaded");
			}
		else
			{
			if(MainViewModel.getInstance().HACInfoItems != null)
				{
				// On a refresh over existing items, the working message is cleared before the base
				// pre-execute step runs.
				workingMessage = null;
				}
			Log.d("OAuthGetHACInfoTask", "Info items are not downloaded");
			super.onPreExecute();
			}
		}

	@Override
	protected ArrayList<HACInfoVM> doWork(Void... params) 
		{
		ArrayList<HACInfoVM> infoItems = null;
		// The cache decision is made again here because onPreExecute only logs and does not stop
		// doWork.
		if(MainViewModel.getInstance().HACInfoItems != null && !forceDownload)
			{
			return MainViewModel.getInstance().HACInfoItems;
			}

		// Info items need only application authorization, not a logged-in user.
		if(!connectionAvailable || !MainViewModel.getInstance().isApplicationAuthorized(parentActivity))
			{
			return infoItems;
			}

		String getUrl = ConstantsManager.getInstance().getApiUrl() + "/api/info/" + MainViewModel.getInstance().getCurrentLanguage();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(getUrl);

		try 
			{
			get.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentApplicationAuthorizationToken.AccessToken);

			HttpResponse response = client.execute(get);
			// A rejected authorization returns null and keeps the cached list.
			if(!isResponseAuthorized(response))
				{
				return infoItems;
				}

			JSONArray o = JSONHelper.getJSONArrayFromHttpResponse(response);

			if(o != null)
				{
				infoItems = HACInfoVM.FromJSONArray(o);
				}
			// A failed parse leaves the previous cached list in place rather than clearing it.
			if(infoItems != null)
				{
				MainViewModel.getInstance().HACInfoItems = infoItems;
				}
			else
				{
				infoItems = null;
				}
			} catch(Exception e)
			{
			// The exception is logged, and infoItems stays null.
			Log.e("OAuthGetHACInfoTask", "Connection error");
			e.printStackTrace();
			}
		return infoItems;
		}

	/**
	 * Ako postoji slušač šalje dobiveni objekt
	 */
	@Override
	protected void onPostExecute(ArrayList<HACInfoVM> infoItems) 
		{
		super.onPostExecute(infoItems);
		// Receives the cached list on a cache hit, the new list on success, or null.
		if(listener != null){listener.onAuthGetInfoTaskCompleted(infoItems);}
		}

	/**
	 * Izvršenje kopije {@link OAuthGetHACInfoTask}
	 */
	@Override
	protected void executeCopy()
		{
		// A fresh instance is needed because an AsyncTask runs only once; nextTaskToExecute is
		// copied separately because this constructor does not take it.
		OAuthGetHACInfoTask ret = new OAuthGetHACInfoTask(this.forceDownload, this.parentActivity, this.listener, this.workingMessage);
		ret.nextTaskToExecute = this.nextTaskToExecute;
		ret.execute();
		}

	}
