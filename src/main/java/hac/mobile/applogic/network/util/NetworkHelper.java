/*
 * Checks connectivity, renews expired tokens and starts chained background downloads through one
 * shared helper with no state of its own. Each refresh method builds its task chain back to front,
 * handing every task the one that should run after it, and then executes only the head. One call
 * therefore starts the whole chain, and the downloads run in order. refreshTokens works only on
 * the shared MainViewModel and is independent of both download chains.
 */
package hac.mobile.applogic.network.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.network.DefaultAsyncTask;
import hac.mobile.applogic.network.OAuthApplicationAuthorizationTask;
import hac.mobile.applogic.network.OAuthGetConfigurationTask;
import hac.mobile.applogic.network.OAuthGetContactTask;
import hac.mobile.applogic.network.OAuthGetENCAccountsTask;
import hac.mobile.applogic.network.OAuthGetENCMobilePhonesTask;
import hac.mobile.applogic.network.OAuthGetHACInfoTask;
import hac.mobile.applogic.network.OAuthGetPOSItemsTask;
import hac.mobile.applogic.network.OAuthGetUserInfoTask;

/**
 * Connectivity check, token refresh and the chained downloads of public and private data.
 */
public class NetworkHelper
{
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static NetworkHelper _instance = null;

	private NetworkHelper()
	{
	}

	public static NetworkHelper getInstance()
	{
		if (_instance == null)
		{
			_instance = new NetworkHelper();
		}
		return _instance;
	}

	public Boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network at all, which the next
		// line treats as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		// This only says a network is connected; it does not check that the service itself
		// answers.
		return info != null && info.isConnected();
	}

	/**
	 * Authorizes the application again when its token is no longer valid. With no token at all,
	 * the menu's own authorization gets the first one. A signed-in user whose token expired is
	 * signed out, and the menu then opens the login screen.
	 */
	public void refreshTokens(Activity a)
	{
		MainViewModel vm = MainViewModel.getInstance();

		// The null check leaves the very first authorization to the menu, so only an existing
		// token that is no longer valid is renewed here.
		if (!vm.isApplicationAuthorized(a) && vm.CurrentApplicationAuthorizationToken != null)
		{
			// The task runs in the background, and this method returns before the new token
			// arrives.
			new OAuthApplicationAuthorizationTask(null, a, null, null).execute();
		}

		// A null user token means nobody is signed in, so there is nothing to sign out.
		if (vm.CurrentUserAuthenticationToken != null && !vm.CurrentUserAuthenticationToken.isValid())
		{
			// The flag is set before logOut so that it is already in place when the menu next
			// looks for it and opens the login screen.
			vm.TokenInvalid = true;
			vm.logOut(a);
		}
	}

	/**
	 * Downloads configuration, contact, info items and points of sale, one after another.
	 */
	public void refreshPublicData(Activity a)
	{
		// The chain is built last task first: points of sale gets null as its successor and so
		// ends the chain, and each earlier task gets the one to run after it.
		DefaultAsyncTask posItems = new OAuthGetPOSItemsTask(true, a, null);
		DefaultAsyncTask infoItems = new OAuthGetHACInfoTask(true, a, posItems);
		DefaultAsyncTask contact = new OAuthGetContactTask(true, a, infoItems);
		// Only the configuration task is executed here; contact, info items and points of sale
		// start from the chain in that order.
		new OAuthGetConfigurationTask(true, a, contact).execute();
	}

	/**
	 * Downloads the user's profile, accounts and mobile phones, one after another.
	 */
	public void refreshPrivateData(Activity a)
	{
		// The mobile phones task has no successor and ends the chain, so its result marks the end
		// of the private download.
		DefaultAsyncTask mobilePhones = new OAuthGetENCMobilePhonesTask(true, a, null);
		DefaultAsyncTask accounts = new OAuthGetENCAccountsTask(true, a, mobilePhones);
		// Only the user info task is started directly; accounts and then mobile phones follow from
		// the chain.
		new OAuthGetUserInfoTask(true, a, accounts).execute();
	}
}
