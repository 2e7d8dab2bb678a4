/*
 * Holds fixed limits, the OAuth client credentials and the service address lookup, and hands out
 * date formats. getApiUrl reads a system property on every call, so setting that property sends
 * later requests to another service without any restart. Each format method builds a new
 * SimpleDateFormat, because one instance must not be shared between threads.
 */
package hac.mobile.applogic.util;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Application constants, the service address and the date formats. Each format call gives a new
 * object, since tasks format on background threads.
 */
public class ConstantsManager
{
	public static final Integer ENC_DEVICE_HISTORY_LIMIT = 5;
	public static final int ENC_DEVICE_NUMBER_LENGTH = 10;
	/**
	 * Equal to the resource integer enc_voucher_number_length.
	 */
	public static final int ENC_CUPON_NUMBER_LENGTH = 12;
	/**
	 * Milliseconds between checks whether the map is ready.
	 */
	public static final int CheckMapIntializedDelay = 500;

	public static final String OAUTH_CLIENT_ID = "hac.mobile";
	public static final String OAUTH_CLIENT_SECRET = "hac.mobile.secret";

	/**
	 * The system property that points every request at the service.
	 */
	public static final String API_URL_PROPERTY = "hac.api.url";

	private static ConstantsManager _instance = null;

	private ConstantsManager()
	{
	}

	/**
	 * Lazily created without locking; the instance has no state, so a second copy would behave the
	 * same.
	 */
	public static ConstantsManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new ConstantsManager();
		}
		return _instance;
	}

	public String getApiUrl()
	{
		// The property is read on every call rather than cached, so a value set after start-up
		// applies from the next request on; without it the fixed default address is used.
		return System.getProperty(API_URL_PROPERTY, "https://api.tollroads.example");
	}

	public LatLng getDefaultLocation()
	{
		return new LatLng(45.8150, 15.9819);
	}

	public SimpleDateFormat getLocalDateFormat()
	{
		// Uses the device locale, and the pattern ends with a period after the year as well as
		// after day and month.
		return new SimpleDateFormat("dd.MM.yyyy.", Locale.getDefault());
	}

	public SimpleDateFormat getLocalDateTimeFormat()
	{
		return new SimpleDateFormat("dd.MM.yyyy. HH:mm", Locale.getDefault());
	}

	public SimpleDateFormat getApiDateFormat()
	{
		// Locale.US keeps digits and symbols fixed for the service, whatever the device language
		// is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}

	public SimpleDateFormat getENCTransactionDateFormat()
	{
		// The quoted T is a literal character and the pattern has no zone part, so the default
		// time zone is used for both parsing and formatting.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	}
}
