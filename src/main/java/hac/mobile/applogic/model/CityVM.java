/*
 * Holds one city (ID, name, postal code and a selection flag) and turns server JSON into cities.
 * FromJSONArray reads the "Mjesto" array of a response, converts each element with FromJSONObject
 * and keys the result by ID. The comparator and CreateAllCitiesItem add a synthetic entry with ID
 * -1 that sorts ahead of cities with any other ID.
 */
package hac.mobile.applogic.model;

import android.app.Activity;
import android.util.Log;

import hac.mobile.R;

import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityVM {

    /**
     * The ID and postal code that mark the synthetic all-cities entry; a default-constructed
     * CityVM also starts with this ID.
     */
    public static final String AllCitiesZipCode = "-1";
    public static final Integer AllCitiesItemID = -1;

    public Integer ID = AllCitiesItemID;
    public String Name = "";
    public String ZipCode = "";
    public Boolean Selected = false;

    public CityVM() {
    }

    public CityVM(Integer id, String name, String zipCode) {
        this.ID = id;
        this.Name = name;
        this.ZipCode = zipCode;
    }

    public static Comparator<CityVM> getComparator() {
        return new Comparator<CityVM>() {
            @Override
            public int compare(CityVM lhs, CityVM rhs) {
                // The all-cities entry is checked first on either side, then names compare with
                // the case-sensitive String.compareTo. For example, all-cities, "Zagreb" and
                // "Split" sort as all-cities, "Split", "Zagreb".
                if (lhs.ID.equals(AllCitiesItemID))
                    return -1;
                else
                if (rhs.ID.equals(AllCitiesItemID))
                    return 1;
                else
                    return lhs.Name.compareTo(rhs.Name);
            }
        };
    }

    /**
     * The entry's display name comes from the app's string resources, so this needs an Activity.
     */
    public static CityVM CreateAllCitiesItem(Activity a) {
        return new CityVM(AllCitiesItemID,
                a.getResources().getString(R.string.all_cities_name),
                CityVM.AllCitiesZipCode);
    }

    /**
     * Any missing or wrongly typed key, or a null argument, makes the whole city null rather than
     * partly filled.
     */
    public static CityVM FromJSONObject(JSONObject o) {
        CityVM ret = null;
        try {
            ret = new CityVM();
            ret.ID = o.getInt("Id");
            ret.Name = o.getString("Naziv");
            ret.ZipCode = o.getString("PostanskiBroj");
        } catch (JSONException ex) {
            Log.e("CityVM", "FromJSONObject error - JSONException");
            ex.printStackTrace();
            ret = null;
        } catch (Exception ex) {
            Log.e("CityVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public static HashMap<Integer, CityVM> FromJSONArray(JSONObject obj) {
        HashMap<Integer, CityVM> ret = new HashMap<Integer, CityVM>();
        if (obj != null) {
            JSONArray a = null;
            try {
                // A null obj or a missing "Mjesto" array yields an empty map, not an exception.
                a = obj.getJSONArray("Mjesto");
            } catch (JSONException ex) {
                Log.e("CityVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                ex.printStackTrace();
            } catch (Exception ex) {
                Log.e("CityVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                ex.printStackTrace();
            }
            if (a != null) {
                for (int i = 0; i < a.length(); i++) {
                    try {
                        // Elements that fail to convert are skipped, and a later city with the
                        // same ID replaces an earlier one.
                        CityVM cityVM = FromJSONObject(a.getJSONObject(i));
                        if (cityVM != null)
                            ret.put(cityVM.ID, cityVM);
                    } catch (JSONException ex) {
                        Log.e("CityVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        Log.e("CityVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                        ex.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }
}
