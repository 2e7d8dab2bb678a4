/*
 * FromJSONObject reads the profile JSON into public fields in a single pass. It returns either a
 * fully read object or null, never a partial one.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile of the signed-in user parsed from JSON.
 */
public class UserInfoVM
{
    public Integer ID;
    public Integer PartnerID;
    public String KorisnickoIme;
    public String Ime;
    public String Prezime;
    public String Email;
    public String Adresa;
    public Integer PostanskiBroj;
    public String Mjesto;
    public String Telefon;
    public String Mobitel;

    /**
     * Id, PartnerId and KorisnickoIme are required, and a missing one yields null. The other
     * fields read as empty (PostanskiBroj as null) when missing.
     */
    public static UserInfoVM FromJSONObject(JSONObject o)
    {
        UserInfoVM ret = null;

        try
        {
            ret = new UserInfoVM();
            // The JSON keys are Id and PartnerId, while the fields are ID and PartnerID. getInt
            // throws when a key is missing, which ends in the catch.
            ret.ID = o.getInt("Id");
            ret.PartnerID = o.getInt("PartnerId");
            ret.KorisnickoIme = o.getString("KorisnickoIme");
            // optString never throws, so only the three required keys can make the parse fail.
            ret.Ime = o.optString("Ime");
            ret.Prezime = o.optString("Prezime");
            ret.Email = o.optString("Email");
            ret.Adresa = o.optString("Adresa");
            // isNull covers both a missing key and a JSON null, the same check the save result
            // uses for MobitelID.
            ret.PostanskiBroj = o.isNull("PostanskiBroj") ? null : o.getInt("PostanskiBroj");
            ret.Mjesto = o.optString("Mjesto");
            ret.Telefon = o.optString("Telefon");
            ret.Mobitel = o.optString("Mobitel");
        }
        catch(JSONException jEx)
        {
            Log.e("UserInfoVM", "FromJSONObject error - JSONException");
            jEx.printStackTrace();
            // Discards the half-built object, so the caller sees only null on a failed parse.
            ret = null;
        }

        return ret;
    }
}
