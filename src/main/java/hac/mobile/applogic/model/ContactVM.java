/*
 * Holds contact details parsed from a single JSON object; list-valued entries are turned into
 * display strings through JSONHelper.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import hac.mobile.applogic.network.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactVM {

    public String Naziv;
    public String Opis;
    public String Adresa;
    public String MaticniBroj;
    public String OIB;
    public String BesplatniTelefon;
    public String Telefon;
    public String Telefaks;
    public String Email;
    public String Web;

    /**
     * Every key is read with a throwing getter, so one missing key, or a null argument, makes the
     * result null instead of a partly filled contact.
     */
    public static ContactVM FromJSONObject(JSONObject o) {
        ContactVM ret = null;
        try {
            ret = new ContactVM();
            ret.Naziv = o.getString("Naziv");
            ret.Opis = o.getString("Opis");
            JSONArray a = o.getJSONArray("Adresa");
            // Adresa arrives as a JSON array and is made into one string with a line break as the
            // delimiter, while Telefon and Telefaks below use a comma and a space.
            ret.Adresa = JSONHelper.getDelimitedStringFromStringArray(JSONHelper.getStringArrayFromJSONArray(a), "\n");
            ret.MaticniBroj = o.getString("MaticniBroj");
            ret.OIB = o.getString("OIB");
            ret.BesplatniTelefon = o.getString("BesplatniTelefon");
            ret.Telefon = JSONHelper.getDelimitedStringFromStringArray(
                    JSONHelper.getStringArrayFromJSONArray(o.getJSONArray("Telefon")), ", ");
            ret.Telefaks = JSONHelper.getDelimitedStringFromStringArray(
                    JSONHelper.getStringArrayFromJSONArray(o.getJSONArray("Telefaks")), ", ");
            ret.Email = o.getString("Email");
            ret.Web = o.getString("Web");


        } catch (JSONException ex) {
            Log.e("ContactVM", "FromJSONObject error - JSONException");
            ex.printStackTrace();
            ret = null;
        } catch (Exception ex) {
            Log.e("ContactVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }
        return ret;
    }
}
