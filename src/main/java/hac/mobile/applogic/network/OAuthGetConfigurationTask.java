/*
 * Fetches the configuration for the current language from "/api/konfiguracija/{language}" and
 * caches it in MainViewModel.ConfigurationModel. downloadData returns the cached model unless
 * forceDownload is set; otherwise it requests with the application token and stores the parsed
 * result. doWork only delegates to downloadData, which is public so it can also be called
 * directly. One constructor chains a next task without a listener, the other takes a listener and
 * a working message, and executeCopy rebuilds the task from these fields to run it again.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.ConfigurationVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Dohvat HAC konfiguracije
 * 
 *
 */
public class OAuthGetConfigurationTask extends DefaultAsyncTask<Void, Integer, ConfigurationVM> 
	{

	/**
	 * Stays null when the task is built with the nextTaskToExecute constructor.
	 */
	private OnAuthGetConfigurationTaskCompleted listener = null;

	/**
	 * When false, an already cached configuration short-circuits both onPreExecute and
	 * downloadData.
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
	public OAuthGetConfigurationTask(Boolean forceDownload, Activity parentActivity, DefaultAsyncTask nextTaskToExecute) 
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
	 * 			 Handler za <b>onAuthGetConfigurationTaskCompleted</b> event
	 * @param workingMessage
	 *            Poruka koja se prikazuje tijekom pokretnja taska 
	 */
	public OAuthGetConfigurationTask(Boolean forceDownload, Activity parentActivity, OnAuthGetConfigurationTaskCompleted listener, String workingMessage) 
		{
		super(parentActivity);
		this.listener = listener;
		this.workingMessage = workingMessage;
		this.forceDownload = forceDownload;
		}

	@Override
	protected void onPreExecute() 
		{
		// The base pre-execute step runs only when a download is expected; a cache hit just logs.
		if(MainViewModel.getInstance().ConfigurationModel != null && !forceDownload)
			{
			Log.d("OAuthGetConfigurationTask", "Configuration already downloaded");
			}
		else
			{
			Log.d("OAuthGetConfigurationTask", "Configuration is not downloaded");
			super.onPreExecute();
			}
		}

	@Override
	protected ConfigurationVM doWork(Void... params) {return downloadData();}

	/**
	 * Dohvat podatke sa HAC servisa
	 * @return {@link ConfigurationVM}
	 */
	public ConfigurationVM downloadData()
		{
		// The cache check is repeated here because downloadData can be called directly, without
		// onPreExecute.
		if(MainViewModel.getInstance().ConfigurationModel != null && !forceDownload)
			{
			return MainViewModel.getInstance().ConfigurationModel;
			}

		ConfigurationVM ret = null;
		if(!connectionAvailable || !MainViewModel.getInstance().isApplicationAuthorized(parentActivity))
			{
			return ret;
			}

		String getUrl = ConstantsManager.getInstance().getApiUrl() + "/api/konfiguracija/" + MainViewModel.getInstance().getCurrentLanguage();
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(getUrl);

		try 
			{
			get.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentApplicationAuthorizationToken.AccessToken);
			HttpResponse response = client.execute(get);
			// A rejected authorization returns null and leaves any cached configuration unchanged.
			if(!isResponseAuthorized(response))
				{
				return ret;
				}
			JSONObject o = JSONHelper.getJSONObjectFromHttpResponse(response);
			if(o != null)
				{
				ret = ConfigurationVM.FromJSONObject(o);
				}

			// Unlike the accounts task, a failed parse does not clear the cached configuration, so
			// the previous value survives.
			if(ret != null)
				{
				MainViewModel.getInstance().ConfigurationModel = ret;
				}
			else
				{
				ret = null;
				}
			} catch(Exception e)
			{
			// The exception is swallowed and the method falls through to return ret, which stays
			// null unless parsing had already succeeded.
			Log.e("OAuthGetConfigurationTask - Connection error" , String.valueOf(e.getMessage()));
			}
		return ret;
		}


	/**
	 * Ako postoji slušač šalje dobiveni objekt
	 */
	@Override
	protected void onPostExecute(ConfigurationVM config) 
		{
		super.onPostExecute(config);
		// Receives the cached model on a cache hit, the fresh model on success, or null on
		// failure.
		if(listener != null){listener.onAuthGetConfigurationTaskCompleted(config);}
		}

	/**
	 * Izvršenje kopije {@link OAuthGetConfigurationTask}
	 */
	@Override
	protected void executeCopy()
		{
		// A fresh instance is needed because an AsyncTask can only be executed once;
		// nextTaskToExecute is copied separately because the listener constructor does not take
		// it.
		OAuthGetConfigurationTask ret = new OAuthGetConfigurationTask(this.forceDownload, this.parentActivity, this.listener, this.workingMessage);
		ret.nextTaskToExecute = this.nextTaskToExecute;
		ret.execute();
		}
	}
