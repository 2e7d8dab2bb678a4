/*
 * Holds one device with its account ID, ENCBroj and blocked flag, and builds devices from JSON.
 * FromJSONArray converts each element with FromJSONObject and keys the results by ENCBroj, and the
 * comparator orders devices by that same field.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENCDeviceVM {
    public String RacunId = "";
    public String ENCBroj = "";
    public Boolean Blokiran = false;

    public static ENCDeviceVM FromJSONObject(JSONObject o) {
        ENCDeviceVM ret = null;
        try {
            ret = new ENCDeviceVM();
            ret.RacunId = o.getString("RacunId");
            ret.ENCBroj = o.getString("EncBroj");
            // Blokiran is optional and defaults to false, whereas a missing RacunId or EncBroj
            // makes the whole device null.
            ret.Blokiran = o.optBoolean("Blokiran", false);
        } catch (JSONException ex) {
            Log.e("ENCDeviceVM", "FromJSONObject error - JSONException");
            ex.printStackTrace();
            ret = null;
        } catch (Exception ex) {
            Log.e("ENCDeviceVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public static HashMap<String, ENCDeviceVM> FromJSONArray(JSONArray a) {
        HashMap<String, ENCDeviceVM> ret = new HashMap<String, ENCDeviceVM>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                try {
                    ENCDeviceVM device = FromJSONObject(a.getJSONObject(i));
                    // Devices that fail to convert are skipped. A second device with the same
                    // ENCBroj replaces the first, so the map holds at most one device per number.
                    if (device != null)
                        ret.put(device.ENCBroj, device);
                } catch (JSONException ex) {
                    Log.e("ENCDeviceVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                    ex.printStackTrace();
                } catch (Exception ex) {
                    Log.e("ENCDeviceVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                    ex.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static Comparator<ENCDeviceVM> getComparator() {
        return new Comparator<ENCDeviceVM>() {
            @Override
            public int compare(ENCDeviceVM lhs, ENCDeviceVM rhs) {
                // Plain String.compareTo, case-sensitive and character by character.
                return lhs.ENCBroj.compareTo(rhs.ENCBroj);
            }
        };
    }
}
