/*
 * A plain holder that FromJSONObject fills from the save answer. Callers read ErrorCode first,
 * then the new MobitelId or VezanoNaDrugiRacunId, while mobilePhone is attached afterwards,
 * outside the parser.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of saving a mobile phone parsed from JSON. ErrorCode "0" means saved.
 */
public class SaveENCMobilePhoneResultVM
{
    public Integer MobitelId;
    public String ErrorCode;
    public String VezanoNaDrugiRacunId;
    /**
     * FromJSONObject never sets this. The save task sets it to the phone as the service now holds it.
     */
    public ENCMobilePhoneVM mobilePhone = null;

    /**
     * ErrorCode is required, and a missing one yields null. A JSON null MobitelID is stored as
     * null.
     */
    public static SaveENCMobilePhoneResultVM FromJSONObject(JSONObject o)
    {
        SaveENCMobilePhoneResultVM ret = null;

        try
        {
            ret = new SaveENCMobilePhoneResultVM();
            // isNull is true both for a missing key and for a JSON null, so either one gives a
            // null MobitelId. The key is spelled MobitelID, unlike the field.
            ret.MobitelId = o.isNull("MobitelID") ? null : o.getInt("MobitelID");
            ret.ErrorCode = o.getString("ErrorCode");
            // Optional in the same way as MobitelID: a missing key or a JSON null leaves it null
            // instead of failing the parse.
            ret.VezanoNaDrugiRacunId = o.isNull("VezanoNaDrugiRacunId") ? null : o.getString("VezanoNaDrugiRacunId");
        }
        catch(JSONException jEx)
        {
            Log.e("SaveENCMobilePhoneResultVM", "FromJSONObject error - JSONException");
            jEx.printStackTrace();
            // Drops the partly filled object, so callers get either a fully read result or null.
            ret = null;
        }

        return ret;
    }
}
