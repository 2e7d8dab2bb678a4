/*
 * Downloads the logged-in user's ENC mobile phones from "/api/mobitel" as a map keyed by Integer
 * and caches it in MainViewModel.ENCMobilePhones. doWork first runs
 * OAuthGetENCAccountsTask.downloadData inline, without forcing, so the accounts cache is filled
 * before phones are loaded, and then calls its own downloadData. downloadData follows the accounts
 * task: cache shortcut, user authentication check, user token, parse, and clearing the cache on a
 * failed parse.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.ENCMobilePhoneVM;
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
 * Dohvat ENC mobitela prijavljenog korisnika
 * 
 *
 */
public class OAuthGetENCMobilePhonesTask extends DefaultAsyncTask<Void, Integer, HashMap<Integer, ENCMobilePhoneVM>> 
	{
		private OnAuthGetENCMobilePhonesTaskCompleted listener = null;
	/**
	 * When false, an existing ENCMobilePhones map is returned without any request.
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
	public OAuthGetENCMobilePhonesTask(Boolean forceDownload, Activity parentActivity, DefaultAsyncTask nextTaskToExecute) 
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
	 * 			 Handler za <b>onAuthGetENCMobilePhonesTaskCompleted</b> event
	 * @param workingMessage
	 *            Poruka koja se prikazuje tijekom pokretnja taska 
	 */
	public OAuthGetENCMobilePhonesTask(Boolean forceDownload, Activity parentActivity, OnAuthGetENCMobilePhonesTaskCompleted listener, String workingMessage) 
		{
		super(parentActivity);
		this.listener = listener;
		this.workingMessage = workingMessage;
		this.forceDownload = forceDownload;
		}

	@Override
	protected void onPreExecute() 
		{
		if(MainViewModel.getInstance().ENCMobilePhones != null && !forceDownload)
			{
			Log.d("OAuthGetENCMobilePhonesTask", "ENC Mobile phones already downloaded");
			}
		else
			{
			if(MainViewModel.getInstance().ENCMobilePhones != null)
				{
				// On a refresh over existing phones, the working message is dropped before the
				// base pre-execute step runs.
				workingMessage = null;
				}
			Log.d("OAuthGetENCMobilePhonesTask", "ENC Mobile phones are not downloaded");
			super.onPreExecute();
			}
		}

	@Override
	protected HashMap<Integer, ENCMobilePhoneVM> doWork(Void... params) 
	{
	// forceDownload false reuses cached accounts; the returned map is discarded because only the
	// filled MainViewModel.ENCAccounts matters, and it is loaded before the phone request on the
	// same thread.
	OAuthGetENCAccountsTask task = new OAuthGetENCAccountsTask(false, parentActivity, null, null);
	task.setConnectionAvailable();
	task.downloadData();
	
	return downloadData();
	}

	/**
	 * Dohvat podatke sa HAC servisa
	 * @return {@link ENCMobilePhoneVM}
	 */
	public HashMap<Integer, ENCMobilePhoneVM> downloadData()
		{
		HashMap<Integer, ENCMobilePhoneVM> ret = null;

		// Checked again here because downloadData is public and may run without onPreExecute.
		if(MainViewModel.getInstance().ENCMobilePhones != null && !forceDownload)
			{
			return MainViewModel.getInstance().ENCMobilePhones;
			}

		// Requires a logged-in user; with no connection or no authentication the result is null
		// and the cache is left alone.
		if(!connectionAvailable || !MainViewModel.getInstance().isUserAuthenticated(parentActivity))
			{
			return ret;
			}

		// Unlike the accounts URL, this endpoint has no language suffix.
		String getUrl = ConstantsManager.getInstance().getApiUrl() + "/api/mobitel";
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(getUrl);

		try 
			{
			get.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentUserAuthenticationToken.AccessToken);

			HttpResponse response = client.execute(get);
			// A failed authentication check returns null without touching the cached phones.
			if(!isResponseAuthenticated(response))
				{
				return ret;
				}

			JSONArray a = JSONHelper.getJSONArrayFromHttpResponse(response);

			if(a != null)
				{
				ret = ENCMobilePhoneVM.FromJSONArray(a);
				}

			if(ret != null)
				{
				MainViewModel.getInstance().ENCMobilePhones = ret;
				}
			else
				{
				// Clearing the cache makes the next unforced call fetch again instead of serving
				// stale phones.
				MainViewModel.getInstance().ENCMobilePhones = null;
				ret = null;
				}
			} catch(Exception e)
			{
			// The exception is logged only, and ret stays null.
			Log.e("OAuthGetENCMobilePhonesTask", "Connection error");
			e.printStackTrace();
			}
		return ret;
		}

	@Override
	protected void onPostExecute(HashMap<Integer, ENCMobilePhoneVM> mobilePhones) 
		{
		super.onPostExecute(mobilePhones);
		if(listener != null)
			{
			// Receives the cached map, a fresh map, or null on failure.
			listener.onAuthGetENCMobilePhonesTaskCompleted(mobilePhones);
			}
		}
	}
