/*
 * Turns a response body into whatever JSON value it starts with. The public getters keep that
 * value only if it has the wanted shape, so a failure, an empty body and a wrong type all become
 * null. The two remaining methods turn a JSON array into a String array and join strings with a
 * delimiter.
 */
package hac.mobile.applogic.network.util;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads JSON from the service's responses.
 */
public class JSONHelper
{
	/**
	 * Null when the body is empty or not a JSON object.
	 */
	public static JSONObject getJSONObjectFromHttpResponse(HttpResponse response)
	{
		Object value = getJSONValueFromHttpResponse(response);
		return (value instanceof JSONObject) ? (JSONObject) value : null;
	}

	/**
	 * Null when the body is empty or not a JSON array.
	 */
	public static JSONArray getJSONArrayFromHttpResponse(HttpResponse response)
	{
		Object value = getJSONValueFromHttpResponse(response);
		// For example, a body of {} gives null here, while getJSONObjectFromHttpResponse turns the
		// same body into an empty object.
		return (value instanceof JSONArray) ? (JSONArray) value : null;
	}

	private static Object getJSONValueFromHttpResponse(HttpResponse response)
	{
		try
		{
			HttpEntity entity = response.getEntity();
			if (entity == null)
				return null;

			// UTF-8 applies only when the response names no charset of its own.
			String body = EntityUtils.toString(entity, "UTF-8");
			// A body of only whitespace counts as empty, so a bare 204-style answer gives null
			// instead of a parse error.
			if (body.trim().length() == 0)
				return null;

			// nextValue reads only the first value, so a body of [1,2] yields a JSONArray, which
			// the object getter then turns into null.
			return new JSONTokener(body).nextValue();
		}
		catch (Exception e)
		{
			Log.e("JSONHelper", "Response is not JSON: " + String.valueOf(e.getMessage()));
			return null;
		}
	}

	public static String[] getStringArrayFromJSONArray(JSONArray a) throws JSONException
	{
		String[] ret = new String[a.length()];
		for (int i = 0; i < a.length(); i++)
		{
			// getString turns non-string elements into text; for example, [1,true] gives "1" and
			// "true".
			ret[i] = a.getString(i);
		}
		return ret;
	}

	public static String getDelimitedStringFromStringArray(String[] items, String delimiter)
	{
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < items.length; i++)
		{
			// The delimiter goes only between items. For example, a, b, c with ", " gives "a, b,
			// c", a single item gives just that item, and an empty array gives an empty string.
			if (i > 0)
				ret.append(delimiter);
			ret.append(items[i]);
		}
		return ret.toString();
	}
}
