/*
 * Builds HACInfoVM items holding Id, Naziv and Link from JSON and orders them by Id. FromJSONArray
 * hands each array element to FromJSONObject and drops any element that fails.
 * MainViewModel.getHACInfoItemsArray sorts the cached list with getComparator.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HACInfoVM
{
    public String Naziv;
    public Integer Id;
    public String Link;

    public static HACInfoVM FromJSONObject(JSONObject o)
    {
        HACInfoVM ret = null;

        try
        {
            ret = new HACInfoVM();
            // All three keys are required; a missing one throws, and the catch returns null for
            // the whole item.
            ret.Id = o.getInt("Id");
            ret.Naziv = o.getString("Naziv");
            ret.Link = o.getString("Link");
        }
        catch(JSONException jEx)
        {
            Log.e("HACInfoVM", "FromJSONObject error - JSONException");
            jEx.printStackTrace();
            ret = null;
        }
        catch(Exception ex)
        {
            Log.e("HACInfoVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }

        return ret;
    }

    public static ArrayList<HACInfoVM> FromJSONArray(JSONArray a)
    {
        // A null array yields an empty list; failed elements are skipped, so the result can be
        // shorter than the input.
        ArrayList<HACInfoVM> ret = new ArrayList<HACInfoVM>();
        if(a != null)
        {
            for(int i=0; i<a.length(); i++)
            {
                try
                {
                    HACInfoVM infoItem = FromJSONObject(a.getJSONObject(i));
                    if(infoItem != null)
                    {
                        ret.add(infoItem);
                    }
                }
                catch(JSONException jEx)
                {
                    Log.e("HACInfoVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                    jEx.printStackTrace();
                }
                catch(Exception ex)
                {
                    Log.e("HACInfoVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                    ex.printStackTrace();
                }
            }
        }

        return ret;
    }

    public static Comparator<HACInfoVM> getComparator()
    {
        return new Comparator<HACInfoVM>() {
            @Override
            public int compare(HACInfoVM lhs, HACInfoVM rhs)
            {
                // Ascending by Id: an item with Id 2 sorts before one with Id 5.
                return lhs.Id.compareTo(rhs.Id);
            }
        };
    }
}
