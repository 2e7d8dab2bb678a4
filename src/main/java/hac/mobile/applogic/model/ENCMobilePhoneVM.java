/*
 * Holds one mobile phone tied to an account and optionally to an ENCBroj, with JSON conversion,
 * copying, ordering and parsing of typed-in numbers. FromJSONArray keys parsed phones by
 * MobitelId. FromJSONObject stores a blank or JSON-null EncBroj as null, and both
 * provjeraStanjaRacuna and the comparator check for that null.
 */
package hac.mobile.applogic.model;

import android.util.Log;

import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENCMobilePhoneVM {

    public Integer MobitelId = null;
    public Integer PartnerId;
    public String RacunId = null;
    public String ENCBroj = null;
    public String Mobitel = null;
    public String MobitelDrzava;
    public String MobitelPredbroj;
    public String MobitelBroj;
    public Boolean StatusKartica = false;
    public Integer TipMobitela;

    /**
     * True only when ENCBroj is non-null and not blank after trimming; for example, " " gives
     * false and "123" gives true.
     */
    public Boolean provjeraStanjaRacuna() {
        if (ENCBroj == null)
            return false;

        if (ENCBroj.trim().equals(""))
            return false;

        return true;
    }

    public ENCMobilePhoneVM() {

    }

    /**
     * Every field holds an immutable wrapper or String, so reassigning a field on the copy never
     * affects the original.
     */
    public ENCMobilePhoneVM getCopy() {
        ENCMobilePhoneVM ret = new ENCMobilePhoneVM();
        ret.MobitelId = MobitelId;
        ret.PartnerId = PartnerId;
        ret.RacunId = RacunId;
        ret.ENCBroj = ENCBroj;
        ret.Mobitel = Mobitel;
        ret.MobitelDrzava = MobitelDrzava;
        ret.MobitelPredbroj = MobitelPredbroj;
        ret.MobitelBroj = MobitelBroj;
        ret.StatusKartica = StatusKartica;
        ret.TipMobitela = TipMobitela;

        return ret;
    }

    public static ENCMobilePhoneVM FromJSONObject(JSONObject o) {
        ENCMobilePhoneVM ret = null;
        try {
            ret = new ENCMobilePhoneVM();
            ret.MobitelId = o.getInt("MobitelID");
            ret.PartnerId = o.getInt("PartnerId");
            ret.RacunId = o.getString("RacunId");
            // isNull is checked first because getString on a JSON null would not give a Java null;
            // a whitespace-only value is then turned into null too.
            ret.ENCBroj = o.isNull("EncBroj") ? null : o.getString("EncBroj");
            if (ret.ENCBroj != null && ret.ENCBroj.trim().equals(""))
                ret.ENCBroj = null;
            ret.Mobitel = o.getString("Mobitel");
            ret.MobitelDrzava = o.getString("MobitelDrzava");
            ret.MobitelPredbroj = o.getString("MobitelPredbroj");
            ret.MobitelBroj = o.getString("MobitelBroj");
            ret.StatusKartica = o.getBoolean("StatusKartica");
            ret.TipMobitela = o.getInt("TipMobitela");

        } catch (JSONException ex) {
            Log.e("ENCMobilePhoneVM", "FromJSONObject error - JSONException");
            ex.printStackTrace();
            ret = null;
        } catch (Exception ex) {
            Log.e("ENCMobilePhoneVM", "FromJSONObject error - Exception");
            ex.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public static HashMap<Integer, ENCMobilePhoneVM> FromJSONArray(JSONArray a) {
        HashMap<Integer, ENCMobilePhoneVM> ret = new HashMap<Integer, ENCMobilePhoneVM>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                try {
                    ENCMobilePhoneVM mobilePhone = FromJSONObject(a.getJSONObject(i));
                    // A phone that fails to convert is skipped, and a later phone with the same
                    // MobitelId replaces the earlier one.
                    if (mobilePhone != null)
                        ret.put(mobilePhone.MobitelId, mobilePhone);
                } catch (JSONException ex) {
                    Log.e("ENCMobilePhoneVM.FromJSONArray", "JSONArray.getJSONObject error - JSONException");
                    ex.printStackTrace();
                } catch (Exception ex) {
                    Log.e("ENCMobilePhoneVM.FromJSONArray", "JSONArray.getJSONObject error - Exception");
                    ex.printStackTrace();
                }
            }
        }
        return ret;
    }

    public static Comparator<ENCMobilePhoneVM> getComparator() {
        return new Comparator<ENCMobilePhoneVM>() {
            @Override
            public int compare(ENCMobilePhoneVM lhs, ENCMobilePhoneVM rhs) {
                // Orders by RacunId, then puts phones without ENCBroj first, then orders by
                // ENCBroj, and finally by Mobitel. For example, in one account (null, "B"), ("E1",
                // "A") and (null, "A") sort as (null, "A"), (null, "B"), ("E1", "A").
                if (lhs.RacunId.equals(rhs.RacunId)) {
                    if (lhs.ENCBroj == null)
                        return (rhs.ENCBroj == null) ? lhs.Mobitel.compareTo(rhs.Mobitel) : -1;
                    else if (rhs.ENCBroj == null) {
                        return 1;
                    } else if (lhs.ENCBroj.equals(rhs.ENCBroj)) {
                        return lhs.Mobitel.compareTo(rhs.Mobitel);
                    } else
                        return lhs.ENCBroj.compareTo(rhs.ENCBroj);
                } else
                    return lhs.RacunId.compareTo(rhs.RacunId);
            }
        };
    }

    public static ENCMobilePhoneVM CreateEmpty(UserInfoVM userInfo) {
        // PartnerId comes from the user and TipMobitela starts as 1, while MobitelId, RacunId and
        // the number fields stay null.
        ENCMobilePhoneVM ret = new ENCMobilePhoneVM();
        ret.PartnerId = userInfo.PartnerID;
        ret.TipMobitela = 1;
        return ret;
    }

    public static ENCMobilePhoneVM parseMobilePhone(String data, ENCMobilePhoneVM mobilePhone) {
        // Every "+" is removed and outer spaces are trimmed, but inner spaces stay, so the fixed
        // offsets below count them as characters.
        String s = data.replace("+", "").trim();

        try {
            // Splits by position: three characters of country code, two of prefix, and the rest as
            // the number. For example, "+385911234567" gives "385", "91" and "1234567". Input
            // shorter than five characters throws here and returns null.
            mobilePhone.MobitelDrzava = s.substring(0, 3);
            mobilePhone.MobitelPredbroj = s.substring(3, 5);
            mobilePhone.MobitelBroj = s.substring(5);

            // Exactly five characters leaves an empty number and also returns null. In either null
            // case, the passed object may already have some fields changed.
            if (mobilePhone.MobitelBroj.length() < 1)
                return null;

            mobilePhone.Mobitel = mobilePhone.MobitelDrzava + mobilePhone.MobitelPredbroj + mobilePhone.MobitelBroj;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        // Returns the same object it was given, now with Mobitel rebuilt from the three parts.
        return mobilePhone;
    }
}
