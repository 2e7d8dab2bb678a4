/*
 * Holds two URL strings read from a configuration JSON object.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationVM {

    public String UputeAplikacijaUrl = "";
    public String UputeNadoplataUrl = "";

    public ConfigurationVM() {
    }

    /**
     * Both keys are required: if either is missing, the method logs and returns null instead of an
     * object with only one URL. A null argument is also caught and gives null.
     */
    public static ConfigurationVM FromJSONObject(JSONObject o) {
        ConfigurationVM ret = null;
        try {
            ret = new ConfigurationVM();
            ret.UputeAplikacijaUrl = o.getString("UputeAplikacija");
            ret.UputeNadoplataUrl = o.getString("UputeNadoplata");


        } catch (JSONException ex) {
            Log.e("ConfigurationVM", "FromJSONObject error - JSONException");
            ex.printStackTrace();
            ret = null;
        } catch (Exception ex) {
            Log.e("ConfigurationVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }
        return ret;
    }

}
