/*
 * Holds one account with its balance, active flag and attached devices. FromJSONArray converts
 * each JSON element with FromJSONObject, which builds the device map through
 * ENCDeviceVM.FromJSONArray, and keys accounts by RacunId. getENCDevicesArray then turns that map
 * into a sorted array for display.
 */
package hac.mobile.applogic.model;

import android.content.Context;
import android.util.Log;

import hac.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENCAccountVM {
    public static final String EmptyBrojRacuna = "-1";

    public Integer PartnerId;
    public String TipRacuna;
    public String RacunId;
    public Boolean Aktivan;
    public Double Stanje;

    /**
     * Keyed by ENCBroj, as built by ENCDeviceVM.FromJSONArray; it starts empty, so a new account
     * has no devices rather than a null map.
     */
    public HashMap<String, ENCDeviceVM> ENCDevices = new HashMap<String, ENCDeviceVM>();

    public static ENCAccountVM FromJSONObject(JSONObject o) {
        ENCAccountVM ret = null;
        try {
            ret = new ENCAccountVM();
            ret.PartnerId = o.getInt("PartnerId");
            ret.RacunId = o.getString("RacunId");
            ret.TipRacuna = o.getString("Tip");
            ret.Stanje = o.getDouble("StanjeRacuna");
            ret.Aktivan = o.getBoolean("Aktivan");

            // A missing "EncList" makes the whole account null, while an empty array just gives no
            // devices.
            JSONArray arr = o.getJSONArray("EncList");
            ret.ENCDevices = ENCDeviceVM.FromJSONArray(arr);

        } catch (JSONException ex) {
            Log.e("ENCAccountVM", "FromJSONObject error - JSONException");
            ex.printStackTrace();
            ret = null;
        } catch (Exception ex) {
            Log.e("ENCAccountVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public static HashMap<String, ENCAccountVM> FromJSONArray(JSONArray a) {
        HashMap<String, ENCAccountVM> ret = new HashMap<String, ENCAccountVM>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                try {
                    ENCAccountVM account = FromJSONObject(a.getJSONObject(i));
                    // Accounts that fail to convert are skipped, and a later account with the same
                    // RacunId replaces an earlier one.
                    if (account != null)
                        ret.put(account.RacunId, account);
                } catch (JSONException ex) {
                    Log.e("ENCAccountVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                    ex.printStackTrace();
                } catch (Exception ex) {
                    Log.e("ENCAccountVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                    ex.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static Comparator<ENCAccountVM> getComparator() {
        return new Comparator<ENCAccountVM>() {
            @Override
            public int compare(ENCAccountVM lhs, ENCAccountVM rhs) {
                // Orders by RacunId with String.compareTo, so "10" sorts before "9".
                return lhs.RacunId.compareTo(rhs.RacunId);
            }
        };
    }

    public ENCDeviceVM[] getENCDevicesArray(Boolean onlyActive) {
        ArrayList<ENCDeviceVM> devices = new ArrayList<ENCDeviceVM>();
        // A null map is replaced with an empty one so the loop below cannot fail on it.
        if(ENCDevices == null)
            ENCDevices = new HashMap<String, ENCDeviceVM>();

        for (ENCDeviceVM d : ENCDevices.values()) {
            // With onlyActive true, blocked devices are left out; with false, every device is
            // kept.
            if (onlyActive && d.Blokiran)
                continue;

            devices.add(d);
        }

        ENCDeviceVM[] ret = devices.toArray(new ENCDeviceVM[devices.size()]);
        // HashMap order is arbitrary, so the array is sorted by ENCBroj to give a predictable
        // order.
        Arrays.sort(ret, ENCDeviceVM.getComparator());

        return ret;
    }

    public String getAktivanString(Context a) {
        return Aktivan ? a.getResources().getString(R.string.label_aktivan) :
                a.getResources().getString(R.string.label_neaktivan);
    }

}
