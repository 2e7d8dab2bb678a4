/*
 * Turns transaction records from a JSON array into ENCTransactionVM objects and supplies a
 * date-based ordering for them. FromJSONArray passes each element to FromJSONObject and keeps only
 * the non-null results. FromJSONObject fills the fields and parses three optional date strings
 * with one SimpleDateFormat taken from ConstantsManager. A date that fails to parse only leaves
 * that field null and keeps the record, while a missing required key discards the whole record.
 * The comparator then sorts the records by whichever of their dates is present.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import hac.mobile.applogic.util.ConstantsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENCTransactionVM
{
    public String TransactionType;
    public String ENCAccountNumber;
    public String ENCDeviceNumber;
    /**
     * Null when "NovoStanje" is missing or JSON null, so callers must handle a null balance.
     */
    public Double AccountState;
    public Double TransactionCost;
    public String TransactionDescription;
    public String Registration;
    /**
     * Null when "Datum" is missing, JSON null or unparseable; the comparator then falls back to
     * TransactionStartDate.
     */
    public Date TransactionDate;
    public Date TransactionStartDate;
    public Date TransactionEndDate;

    /**
     * Orders by TransactionDate, or by TransactionStartDate when that is null. An entry with
     * neither date goes after a dated one when descending and before it otherwise, and two such
     * entries are equal.
     */
    public static Comparator<ENCTransactionVM> getComparator(final Boolean descending)
    {
        return new Comparator<ENCTransactionVM>() {
            @Override
            public int compare(ENCTransactionVM lhs, ENCTransactionVM rhs)
            {
                Date d1 = (lhs.TransactionDate != null) ? lhs.TransactionDate : lhs.TransactionStartDate;
                Date d2 = (rhs.TransactionDate != null) ? rhs.TransactionDate : rhs.TransactionStartDate;

                if(d1 == null)
                {
                    // Example with descending true: an undated lhs against a dated rhs returns 1,
                    // so undated entries end up last.
                    return (d2 == null) ? 0 : (descending ? 1 :-1);
                }
                else if(d2 == null)
                {
                    return descending ? -1 :1;
                }
                else
                {
                    // Negating compareTo flips the order: if d1 is earlier than d2, compareTo
                    // gives a negative value, which becomes positive when descending, so newer
                    // dates come first.
                    return descending ? d1.compareTo(d2)*(-1) : d1.compareTo(d2);
                }
            }
        };
    }

    public static ENCTransactionVM FromJSONObject(JSONObject o)
    {
        ENCTransactionVM ret = null;
        // One formatter is fetched per call and used for all three date fields below.
        SimpleDateFormat df = ConstantsManager.getInstance().getENCTransactionDateFormat();

        try
        {
            ret = new ENCTransactionVM();
            // getString throws JSONException when the key is absent, which jumps to the catch that
            // returns null, so these three keys are required.
            ret.TransactionType = o.getString("IndikatorPriljevOdljev");
            ret.ENCAccountNumber = o.getString("Racun");
            ret.ENCDeviceNumber = o.getString("ENC");
            // isNull is true both for an absent key and for JSON null, so these amounts stay null
            // instead of failing the record.
            ret.AccountState = o.isNull("NovoStanje") ? null : o.getDouble("NovoStanje");
            ret.TransactionCost = o.isNull("Iznos") ? null : o.getDouble("Iznos");
            // An absent key yields "N/A" rather than an exception, so description and registration
            // are optional.
            ret.TransactionDescription = o.optString("Opis", "N/A");
            ret.Registration = o.optString("Registracija", "N/A");

            // Each date has its own try, so a bad "Datum" still lets the start and end dates
            // parse.
            try
            {
                ret.TransactionDate = o.isNull("Datum") ? null : df.parse(o.getString("Datum"));
            }
            catch(ParseException pex)
            {
                Log.e("ENCTransactionVM", "FromJSONObject date parse error - Datum");
                pex.printStackTrace();
            }

            try
            {
                ret.TransactionStartDate = o.isNull("VrijemeUlaska") ? null : df.parse(o.getString("VrijemeUlaska"));
            }
            catch(ParseException pex)
            {
                Log.e("ENCTransactionVM", "FromJSONObject date parse error - VrijemeUlaska");
                pex.printStackTrace();
            }

            try
            {
                ret.TransactionEndDate = o.isNull("VrijemeIzlaska") ? null : df.parse(o.getString("VrijemeIzlaska"));
            }
            catch(ParseException pex)
            {
                Log.e("ENCTransactionVM", "FromJSONObject date parse error - VrijemeIzlaska");
                pex.printStackTrace();
            }
        }
        catch(JSONException jEx)
        {
            Log.e("ENCTransactionVM", "FromJSONObject error - JSONException");
            jEx.printStackTrace();
            // Drops the partly filled object, so callers get either a complete record or null.
            ret = null;
        }
        catch(Exception ex)
        {
            Log.e("ENCTransactionVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }

        return ret;
    }

    public static ArrayList<ENCTransactionVM> FromJSONArray(JSONArray a)
    {
        // A null array gives an empty list, never null.
        ArrayList<ENCTransactionVM> ret = new ArrayList<ENCTransactionVM>();
        if(a != null)
        {
            for(int i=0; i<a.length(); i++)
            {
                // The per-element try skips a non-object element and continues with the next
                // index.
                try
                {
                    ENCTransactionVM tran = FromJSONObject(a.getJSONObject(i));
                    if(tran != null)
                    {
                        ret.add(tran);
                    }
                }
                catch(JSONException jEx)
                {
                    Log.e("ENCTransactionVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                    jEx.printStackTrace();
                }
                catch(Exception ex)
                {
                    Log.e("ENCTransactionVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                    ex.printStackTrace();
                }
            }
        }

        return ret;
    }
}
