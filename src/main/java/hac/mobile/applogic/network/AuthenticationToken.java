/*
 * Extends AuthorizationToken by overriding its three JSON hooks, so every read and write also
 * carries UserID. The inherited save and load helpers do the storing under a key of this class's
 * own. loadFromSettings hands a fresh AuthenticationToken to load, which returns that same
 * instance or null, so the cast holds.
 */
package hac.mobile.applogic.network;

import android.app.Activity;
import android.util.Log;

import hac.mobile.applogic.model.MainViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's OAuth token (password grant), with the user's id. It is kept in settings
 * only while the "stayLoggedIn" setting is on.
 */
public class AuthenticationToken extends AuthorizationToken
{
	/**
	 * A key separate from the application token's, so removing the user token leaves the
	 * application token stored.
	 */
	private static final String SETTINGS_KEY = "userAuthenticationToken";

	public Integer UserID = null;

	@Override
	protected void readTokenAnswer(JSONObject o) throws JSONException
	{
		// super runs first and reads access_token and expires_in. A missing UserID then throws,
		// and FromJSONObject returns null.
		super.readTokenAnswer(o);
		UserID = o.getInt("UserID");
	}

	@Override
	protected JSONObject toSettings() throws JSONException
	{
		// The stored JSON holds AccessToken, ExpiresAt and UserID.
		return super.toSettings().put("UserID", UserID);
	}

	@Override
	protected void readSettings(JSONObject o) throws JSONException
	{
		super.readSettings(o);
		// A stored token that lacks UserID fails here, and load returns null.
		UserID = o.getInt("UserID");
	}

	public static AuthenticationToken FromJSONObject(JSONObject o)
	{
		try
		{
			AuthenticationToken ret = new AuthenticationToken();
			ret.readTokenAnswer(o);
			return ret;
		}
		catch(JSONException e)
		{
			Log.e("AuthenticationToken", "FromJSONObject error - JSONException");
			return null;
		}
	}

	@Override
	public void saveToSettings(Activity a)
	{
		save(this, SETTINGS_KEY, a);
	}

	public static AuthenticationToken loadFromSettings(Activity a)
	{
		return (AuthenticationToken) load(new AuthenticationToken(), SETTINGS_KEY, a);
	}

	public static void removeFromSettings(Activity a)
	{
		MainViewModel.getInstance().removeSettings(SETTINGS_KEY, a);
	}
}
