package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.ContactVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Dohvat HAC kontaktnih informacija
 * 
 *
 */
public class OAuthGetContactTask extends DefaultAsyncTask<Void, Integer, ContactVM> 
	{

	private OnAuthGetContactTaskCompleted listener = null;
	private Boolean forceDownload = false;

	/**
	 * Konstruktor
	 * 
	 * @param parentActivity
	 *            {@link Activity} site poziva task
	 * @param nextTaskToExecute
	 *            {@link DefaultAsyncTask}  koja se izvršava nakon pozvanog taska           
	 */
	public OAuthGetContactTask(Boolean forceDownload, Activity parentActivity, DefaultAsyncTask nextTaskToExecute) 
		{
		// This constructor leaves listener and workingMessage null, so only nextTaskToExecute is
		// used after the download.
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
	 * 			 Handler za <b>onAuthGetContactTaskCompleted</b> event
	 * @param workingMessage
	 *            Poruka koja se prikazuje tijekom pokretnja taska 
	 */
	public OAuthGetContactTask(Boolean forceDownload, Activity parentActivity, OnAuthGetContactTaskCompleted listener, String workingMessage) 
		{
		super(parentActivity);
		this.listener = listener;
		this.workingMessage = workingMessage;
		this.forceDownload = forceDownload;
		}

	@Override
	protected void onPreExecute() 
		{
		// With cached contact data and no forced download, the base pre-execute step is skipped.
		if(MainViewModel.getInstance().ContactModel != null && !forceDownload)
			{
			Log.d("OAuthGetContactTask", "Contact already downloaded");
			}
		else
			{
			Log.d("OAuthGetContactTask", "Contact is not downloaded");
			super.onPreExecute();
			}
		}

	@Override
	protected ContactVM doWork(Void... params) 
		{
		return downloadData();
		}

	/**
	 * Dohvat podatke sa HAC servisa
	 * @return {@link ContactVM}
	 */
	public ContactVM downloadData()
		{
		ContactVM ret = null;

		// The cache is checked before connectivity, so cached contacts are returned offline. This
		// also covers direct calls that bypass onPreExecute.
		if(MainViewModel.getInstance().ContactModel != null && !forceDownload)
			{
			return MainViewModel.getInstance().ContactModel;
			}

		// Without a connection or application authorization, null is returned and the cache is
		// kept.
		if(!connectionAvailable || !MainViewModel.getInstance().isApplicationAuthorized(parentActivity))
			{
			return ret;
			}

		String getUrl = ConstantsManager.getInstance().getApiUrl() + "/api/kontakt/" + MainViewModel.getInstance().getCurrentLanguage();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(getUrl);

		try 
			{
			get.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentApplicationAuthorizationToken.AccessToken);

			HttpResponse response = client.execute(get);
			if(!isResponseAuthorized(response))
				{
				return ret;
				}

			JSONObject o = JSONHelper.getJSONObjectFromHttpResponse(response);

			if(o != null)
				{
				ret = ContactVM.FromJSONObject(o);
				}

			if(ret != null)
				{
				// Only a parsed result overwrites the cache. An exception or empty body leaves it
				// as it was.
				MainViewModel.getInstance().ContactModel = ret;
				}
			else
				{
				ret = null;
				}
			} catch(Exception e)
			{
			Log.e("OAuthGetContactTask - Connection error" , String.valueOf(e.getMessage()));
			}
		return ret;
		}


	/**
	 * Ako postoji slušač šalje dobiveni objekt
	 */
	@Override
	protected void onPostExecute(ContactVM contact) 
		{
		super.onPostExecute(contact);
		// The listener is called only while the inherited authorized flag is true. Otherwise it
		// receives nothing, not even null.
		if(listener != null && authorized) listener.onAuthGetContactTaskCompleted(contact);
		}

	/**
	 * Izvršenje kopije {@link OAuthGetContactTask}
	 */
	@Override
	protected void executeCopy()
		{
		// An AsyncTask instance runs once, so a repeat needs a fresh copy with the same settings
		// and chain.
		OAuthGetContactTask ret = new OAuthGetContactTask(this.forceDownload, this.parentActivity, this.listener, this.workingMessage);
		ret.nextTaskToExecute = this.nextTaskToExecute;
		ret.execute();
		}
	}
