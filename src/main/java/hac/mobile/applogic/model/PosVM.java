/*
 * Turns point-of-sale data into PosVM objects. FromJSONArray takes the "Poi" array from the given
 * object, passes each element to FromJSONObject and keeps only successful results. An absent array
 * or null input gives an empty list. FromJSONObject requires every key and turns the literal text
 * "null" in text fields into an empty string. MainViewModel later filters these items by MjestoId
 * against its city map.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosVM
{
    public String Naziv;
    public String Adresa;
    public Integer MjestoId;
    public String PostanskiBroj;
    public String Mjesto;
    public String Telefon;
    public String Opis;
    public String KratkiOpis;
    public int ID;
    public Double Lat;
    public Double Lon;

    public static PosVM FromJSONObject(JSONObject o)
    {
        PosVM ret = null;

        try
        {
            ret = new PosVM();
            // Every key is read with a throwing getter, so one missing key makes the whole record
            // null.
            ret.ID = o.getInt("Id");
            ret.Naziv = o.getString("Naziv");
            ret.Adresa = o.getString("Adresa");
            // getInt throws when MjestoId is missing or not a number, so the city lookup in
            // MainViewModel always has a key.
            ret.MjestoId = o.getInt("MjestoId");
            ret.PostanskiBroj = o.getString("PostanskiBroj");
            ret.Mjesto = o.getString("MjestoNaziv");
            ret.Telefon = o.getString("Telefon");
            ret.Opis = o.getString("Opis");
            ret.KratkiOpis = o.getString("KratkiOpis");
            // Coordinates are required; POSMapItem is built from latitude and longitude values
            // like these.
            ret.Lat = o.getDouble("Latituda");
            ret.Lon = o.getDouble("Longituda");

            //remove null-based values
            ret.Naziv = ret.Naziv.equals("null") ? "" : ret.Naziv;
            // For a JSON null, org.json's getString returns the text "null"; for example,
            // "Telefon": null ends as "".
            ret.Telefon = ret.Telefon.equals("null") ? "" : ret.Telefon;
            ret.PostanskiBroj = ret.PostanskiBroj.equals("null") ? "" : ret.PostanskiBroj;
            ret.Mjesto = ret.Mjesto.equals("null") ? "" : ret.Mjesto;
            ret.Adresa = ret.Adresa.equals("null") ? "" : ret.Adresa;
            ret.Opis = ret.Opis.equals("null") ? "" : ret.Opis;
            ret.KratkiOpis = ret.KratkiOpis.equals("null") ? "" : ret.KratkiOpis;
        }
        catch(JSONException jEx)
        {
            Log.e("PosVM", "FromJSONObject error - JSONException");
            jEx.printStackTrace();
            ret = null;
        }
        catch(Exception ex)
        {
            Log.e("PosVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }

        return ret;
    }

    public static ArrayList<PosVM> FromJSONArray(JSONObject obj)
    {
        ArrayList<PosVM> ret = new ArrayList<PosVM>();

        // A null object yields an empty list.
        if(obj != null)
        {
            JSONArray a = null;
            try
            {
                // A missing or non-array "Poi" leaves a null here, so the loop is skipped and the
                // list stays empty.
                a = obj.getJSONArray("Poi");
            }
            catch(JSONException jEx)
            {
                Log.e("PosVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                jEx.printStackTrace();
            }
            catch(Exception ex)
            {
                Log.e("PosVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                ex.printStackTrace();
            }

            if(a != null)
            {
                for (int i = 0; i < a.length(); i++)
                {
                    // The per-element try skips a bad element and keeps the rest.
                    try
                    {
                        PosVM posVM = PosVM.FromJSONObject(a.getJSONObject(i));
                        if (posVM != null)
                        {
                            ret.add(posVM);
                        }
                    } catch (JSONException jEx)
                    {
                        Log.e("PosVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                        jEx.printStackTrace();
                    } catch (Exception ex)
                    {
                        Log.e("PosVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                        ex.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }
}
