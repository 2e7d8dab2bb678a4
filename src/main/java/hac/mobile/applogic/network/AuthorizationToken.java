/*
 * Holds an access token and its absolute expiry, filled either from the service's token answer or
 * from the stored settings JSON. The protected hooks readTokenAnswer, toSettings and readSettings
 * can be overridden to add fields, and the static save and load helpers drive them. This way a
 * subclass stores under its own key without repeating the JSON handling. The storing itself goes
 * through MainViewModel's string settings.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.MainViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application's OAuth token (client credentials). It is kept in settings as JSON.
 */
public class AuthorizationToken
{
	/**
	 * A key separate from the user token's, so the two tokens are stored and removed
	 * independently.
	 */
	private static final String SETTINGS_KEY = "applicationAuthorizationToken";

	public String AccessToken = null;
	/**
	 * Milliseconds since the epoch.
	 */
	public long ExpiresAt = 0;

	public Boolean isValid()
	{
		// Compared against the device clock. For example, a token read with expires_in 3600 at
		// time T stays valid until T + 3,600,000 ms. A token that was never filled has a null
		// AccessToken and is invalid.
		return AccessToken != null && System.currentTimeMillis() < ExpiresAt;
	}

	/**
	 * Reads the token answer of the service; expires_in counts seconds from now.
	 */
	protected void readTokenAnswer(JSONObject o) throws JSONException
	{
		AccessToken = o.getString("access_token");
		// The lifetime is turned into an absolute time at once, so a later save and load does not
		// extend it.
		ExpiresAt = System.currentTimeMillis() + o.getLong("expires_in") * 1000;
	}

	protected JSONObject toSettings() throws JSONException
	{
		// ExpiresAt is kept as an absolute time, so a token loaded after a restart keeps its first
		// expiry instead of starting a new countdown.
		return new JSONObject().put("AccessToken", AccessToken).put("ExpiresAt", ExpiresAt);
	}

	protected void readSettings(JSONObject o) throws JSONException
	{
		AccessToken = o.getString("AccessToken");
		ExpiresAt = o.getLong("ExpiresAt");
	}

	public static AuthorizationToken FromJSONObject(JSONObject o)
	{
		try
		{
			AuthorizationToken ret = new AuthorizationToken();
			ret.readTokenAnswer(o);
			return ret;
		}
		catch(JSONException e)
		{
			Log.e("AuthorizationToken", "FromJSONObject error - JSONException");
			return null;
		}
	}

	public void saveToSettings(Activity a)
	{
		save(this, SETTINGS_KEY, a);
	}

	/**
	 * Null when no token is stored.
	 */
	public static AuthorizationToken loadFromSettings(Activity a)
	{
		// Also null when the stored JSON cannot be read or lacks a field.
		return load(new AuthorizationToken(), SETTINGS_KEY, a);
	}

	public static void removeFromSettings(Activity a)
	{
		MainViewModel.getInstance().removeSettings(SETTINGS_KEY, a);
	}

	protected static void save(AuthorizationToken token, String key, Activity a)
	{
		try
		{
			// A failure is only logged; the token then stays in memory but is not stored.
			MainViewModel.getInstance().saveStringSettings(token.toSettings().toString(), key, a);
		}
		catch(JSONException e)
		{
			Log.e("AuthorizationToken", "saveToSettings error - JSONException");
		}
	}

	/**
	 * token is the caller's fresh instance, so the call to readSettings reaches the subclass's
	 * version. The same instance comes back filled, or null when nothing is stored or the JSON is
	 * unreadable.
	 */
	protected static AuthorizationToken load(AuthorizationToken token, String key, Activity a)
	{
		String data = MainViewModel.getInstance().getStringSettings(key, a);
		if(data == null)
		{
			return null;
		}
		try
		{
			token.readSettings(new JSONObject(data));
			return token;
		}
		catch(JSONException e)
		{
			Log.e("AuthorizationToken", "loadFromSettings error - JSONException");
			return null;
		}
	}
}
