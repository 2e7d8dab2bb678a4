/*
 * Parses the server's reply to a refill request into a RefillResultVM, returning null when a
 * required key is missing or malformed.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RefillResultVM
{
    public String BrojNarudzbe;
    /**
     * Not read from JSON; stays empty unless a caller sets it.
     */
    public String ENCDeviceNumber = "";
    public Double Iznos;
    public Double Stanje;
    public Boolean IsError;
    public String ErrorMessage;

    public static RefillResultVM FromJSONObject(JSONObject o)
    {
        RefillResultVM ret = null;

        try
        {
            ret = new RefillResultVM();
            ret.BrojNarudzbe = o.getString("BrojNarudzbe");
            // isNull is also true for an absent key, so a missing Iznos or Stanje becomes -1
            // instead of failing.
            ret.Iznos = o.isNull("Iznos") ? -1d : o.getDouble("Iznos");
            ret.Stanje = o.isNull("Stanje") ? -1d : o.getDouble("Stanje");
            // IsError and ErrorMessage are required; if either is missing, the result is null.
            ret.IsError = o.getBoolean("IsError");
            ret.ErrorMessage = o.getString("ErrorMessage");
        }
        catch(JSONException jEx)
        {
            Log.e("RefillResultVM", "FromJSONObject error - JSONException");
            jEx.printStackTrace();
            ret = null;
        }
        catch(Exception ex)
        {
            Log.e("RefillResultVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }

        return ret;
    }
}
