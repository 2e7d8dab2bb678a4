/*
 * Posts a voucher refill to "/api/voucher" on a background thread and passes the parsed
 * RefillResultVM to a listener when it completes. doWork builds a form body whose fields depend on
 * isAnonymous: anonymous users send a device number, while logged-in users send user name, partner
 * id and account id taken from the shared MainViewModel user info. The request carries the
 * application token held in MainViewModel. On success the result is stored in
 * MainViewModel.RefillResult and the account list is re-downloaded inline, and every failure path
 * yields null.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.RefillResultVM;
import hac.mobile.applogic.network.util.JSONHelper;
import hac.mobile.applogic.util.ConstantsManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Nadoplata ENC računa ili uređaja voucherom (rezultat je {@link RefillResultVM})
 *
 */
public class OAuthENCAccountVoucherPaymentTask extends DefaultAsyncTask<Void, Integer, RefillResultVM> 
	{

	/**
	 * May be null, in which case onPostExecute only runs the base class handling.
	 */
	private OnAuthENCAccountVoucherPaymentTaskCompleted listener = null;
	private String accountOrDeviceNumber = "";
	private String voucherNumber = "";
	/**
	 * Chooses the form layout: true sends the number as "Uredjaj", and false sends it as "RacunId"
	 * along with the user's identity fields.
	 */
	private Boolean isAnonymous = true;

	/**
	 * Konstruktor
	 * @param accountOrDeviceNumber
	 *            Broj HAC računa ili uređaja
	 * @param voucherNumber
	 *            Broj voucher-a
	 * @param isAnonymous
	 *            true ako korisnik nije prijavljen, false u suprotnom
	 * @param parentActivity
	 *            {@link Activity} site poziva task
	 * @param listener
	 * 			 Handler za <b>onAuthENCAccountVoucherPaymentTaskCompleted</b> event
	 * @param workingMessage
	 *            Poruka koja se prikazuje tijekom pokretnja taska 
	 */
	public OAuthENCAccountVoucherPaymentTask(String accountOrDeviceNumber,
			String voucherNumber, Boolean isAnonymous, Activity parentActivity, OnAuthENCAccountVoucherPaymentTaskCompleted listener, String workingMessage) 
		{
		super(parentActivity);
		this.listener = listener;
		this.workingMessage = workingMessage;
		this.accountOrDeviceNumber = accountOrDeviceNumber;
		this.voucherNumber = voucherNumber;
		this.isAnonymous = isAnonymous;
		}
	
	@Override
	protected RefillResultVM doWork(Void... params) 
		{
		RefillResultVM refillResult = null;
		// With no connection, or when MainViewModel cannot confirm application authorization, no
		// request is made and the listener receives null.
		if(!connectionAvailable || !MainViewModel.getInstance().isApplicationAuthorized(parentActivity))
			{
			return refillResult;
			}
		String getUrl = ConstantsManager.getInstance().getApiUrl() + "/api/voucher";
		// Cleared before the request so that a result from an earlier refill is not left in the
		// shared model if this one fails.
		MainViewModel.getInstance().RefillResult = null;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(getUrl);

		try 
			{
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			// The application token is used for both the anonymous and the logged-in form, not the
			// user authentication token.
			post.setHeader("Authorization", "Bearer " + MainViewModel.getInstance().CurrentApplicationAuthorizationToken.AccessToken);

			if(isAnonymous)
				{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("Uredjaj", accountOrDeviceNumber));
				nameValuePairs.add(new BasicNameValuePair("Voucher", voucherNumber));
				nameValuePairs.add(new BasicNameValuePair("Jezik", MainViewModel.getInstance().getCurrentLanguage()));

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}
			else
				{
				// Missing user info is fetched inline on this worker thread; the nested task's
				// downloadData is called directly rather than through execute, so
				// setConnectionAvailable is called on it first.
				if(MainViewModel.getInstance().UserInfoModel == null)
					{
					OAuthGetUserInfoTask task = new OAuthGetUserInfoTask(false, parentActivity, null, null);
					task.setConnectionAvailable();
					task.downloadData();
					}

				// If user info is still missing after the fetch attempt, the refill is abandoned,
				// because the user name and partner id are required fields.
				if(MainViewModel.getInstance().UserInfoModel == null) return null;

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("KorisnickoIme", MainViewModel.getInstance().UserInfoModel.KorisnickoIme));
				nameValuePairs.add(new BasicNameValuePair("PartnerId", MainViewModel.getInstance().UserInfoModel.PartnerID.toString()));
				nameValuePairs.add(new BasicNameValuePair("Jezik", MainViewModel.getInstance().getCurrentLanguage()));
				nameValuePairs.add(new BasicNameValuePair("RacunId", accountOrDeviceNumber));
				nameValuePairs.add(new BasicNameValuePair("Voucher", voucherNumber));

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				}

			HttpResponse response = client.execute(post);
			// A response that fails the authentication check ends the task with null before any
			// parsing.
			if(!isResponseAuthenticated(response))
				{
				return refillResult;
				}

			JSONObject o = JSONHelper.getJSONObjectFromHttpResponse(response);
			if(o != null)
				{
				refillResult = RefillResultVM.FromJSONObject(o);
				}

			if(refillResult != null)
				{
				MainViewModel.getInstance().RefillResult = refillResult;

				// The account list is reloaded inline after a successful refill, so the cached
				// accounts hold the new balance.
				OAuthGetENCAccountsTask task = new OAuthGetENCAccountsTask(true, parentActivity, null, null);
				task.setConnectionAvailable();
				// This runs on the same worker thread, so the listener is notified only after the
				// reload ends; forceDownload true bypasses the cached-list shortcut in
				// downloadData.
				task.downloadData();

				return refillResult;
				}
			else
				{
				return null;
				}
			} catch(Exception e)
			{
			// Any exception, whether from the network, parsing or a missing token, is logged and
			// mapped to null.
			Log.e("OAuthENCAccountVoucherPaymentTask", "Connection error");
			e.printStackTrace();
			return null;
			}
		}

	@Override
	protected void onPostExecute(RefillResultVM refillResult) 
		{
		super.onPostExecute(refillResult);
		// Receives null on every failure path, so the listener must handle a null result.
		if(listener != null) listener.onAuthENCAccountVoucherPaymentTaskCompleted(refillResult);
		}
	}
