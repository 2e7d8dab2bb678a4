/*
 * Keeps app-wide state in a lazily created singleton: cached server data, the application and user
 * tokens, and flags that screens share. The settings helpers read and write the private
 * SharedPreferences file "hacMobileSettings". The token checks fall back to the tokens stored
 * there when the in-memory ones are null. logOut clears stored authentication and user caches,
 * then returns to MenuActivity. The array getters replace a null cache with an empty collection,
 * then return a sorted array built from it.
 */
package hac.mobile.applogic.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import hac.mobile.applogic.network.AuthenticationToken;
import hac.mobile.applogic.network.AuthorizationToken;
import hac.mobile.applogic.util.ConstantsManager;
import hac.mobile.gui.activities.MenuActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import nl.almelor.saxrssreader.RssItem;

public class MainViewModel
{
    /**
     * Language codes getCurrentLanguage accepts, each mapped to itself; only the keys are
     * consulted.
     */
    private HashMap<String, String> supportedLanguages = new HashMap<String, String>();

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static MainViewModel _instance = null;
    public boolean IsTest = true;
    public UserInfoVM UserInfoModel = null;
    public AuthorizationToken CurrentApplicationAuthorizationToken = null;
    public AuthenticationToken CurrentUserAuthenticationToken = null;
    public ConfigurationVM ConfigurationModel = null;
    public ContactVM ContactModel = null;
    public ArrayList<RssItem> NewsItems = null;
    public RssItem CurrentNewsItem = null;
    public ArrayList<HACInfoVM> HACInfoItems = null;
    public HACInfoVM CurrentHACInfoItem = null;
    public ArrayList<PosVM> POSItems = null;
    /**
     * Keyed by a String; getENCAccountsArray creates an empty map when this is null.
     */
    public HashMap<String, ENCAccountVM> ENCAccounts;
    /**
     * logOut sets this and CommingFromLogOut to true before starting MenuActivity.
     */
    public Boolean CommingFromActivity = false;
    public Boolean CommingFromLogOut = false;
    public Boolean TokenInvalid = false;
    public ENCDeviceVM SelectedENCDevice = null;
    public RefillResultVM RefillResult = null;
    public HashMap<Integer, ENCMobilePhoneVM> ENCMobilePhones = null;
    public ENCMobilePhoneVM CurrentENCMobilePhone = null;
    public ArrayList<ENCTransactionVM> ENCTransactions = null;
    public ENCTransactionsRequestParams ENCTransactionRequest = null;
    public HashMap<Integer, CityVM> POSCities = null;

    public int MapType = 1;

    private MainViewModel()
    {
        supportedLanguages.put("hr", "hr");
        supportedLanguages.put("en", "en");
    }

    /**
     * The constructor is private, so this is the only place an instance is created.
     */
    public static MainViewModel getInstance()
    {
        if (_instance == null)
        {
            _instance = new MainViewModel();
        }
        return _instance;
    }

    public String getCurrentLanguage()
    {
        // Example: a device language of "de" is not a key, so "en" is returned; "hr" is returned
        // as is.
        String language = Locale.getDefault().getLanguage();

        if (!supportedLanguages.containsKey(language))
        {
            language = "en";
        }

        return language;
    }

    public Locale getCurrentLocale()
    {
        return Locale.getDefault();
    }


    /**
     * commit writes synchronously; its boolean result is ignored by every helper here.
     */
    public void removeSettings(String settingsKey, Activity a)
    {
        SharedPreferences settings = a.getSharedPreferences("hacMobileSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(settingsKey);
        editor.commit();
    }

    public void saveBoolSettings(Boolean value, String settingsKey, Activity a)
    {
        SharedPreferences settings = a.getSharedPreferences("hacMobileSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(settingsKey, value);
        editor.commit();
    }

    public Boolean getBoolSettings(String settingsKey, Activity a)
    {
        SharedPreferences settings = a.getSharedPreferences("hacMobileSettings", Context.MODE_PRIVATE);
        // Returns false when the key has never been saved.
        return settings.getBoolean(settingsKey, false);
    }

    public void saveStringSettings(String value, String settingsKey, Activity a)
    {
        SharedPreferences settings = a.getSharedPreferences("hacMobileSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(settingsKey, value);
        editor.commit();
    }

    public String getStringSettings(String settingsKey, Activity a)
    {
        SharedPreferences settings = a.getSharedPreferences("hacMobileSettings", Context.MODE_PRIVATE);
        // Returns null when the key has never been saved.
        return settings.getString(settingsKey, null);
    }

    public void saveStringSetSettings(Set<String> value, String settingsKey, Activity a)
    {
        // The old entry is deleted in its own commit first, so the following putStringSet writes a
        // new entry rather than updating the stored set.
        removeSettings(settingsKey, a);

        SharedPreferences settings = a.getSharedPreferences("hacMobileSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(settingsKey, value);
        editor.commit();
    }

    public Set<String> getStringSetSettings(String settingsKey, Activity a)
    {
        SharedPreferences settings = a.getSharedPreferences("hacMobileSettings", Context.MODE_PRIVATE);
        // Returns null when the key has never been saved.
        return settings.getStringSet(settingsKey, null);
    }


    /**
     * Methods for client authorization and user authentication START
     */
    public Boolean isApplicationAuthorized(Activity a)
    {
        // if there is no authorization token for the application, try to load it from settings
        if(CurrentApplicationAuthorizationToken == null)
        {
            // A stored token is loaded even if it is not valid; validity is only checked in the
            // return below, and the stored copy is kept.
            AuthorizationToken token = AuthorizationToken.loadFromSettings(a);
            if (token != null)
            {
                // getInstance returns this same object, so this sets the field on this.
                MainViewModel.getInstance().CurrentApplicationAuthorizationToken = token;
                Log.d("MainViewModel - isApplicationAuthorized", "Application's authorization token loaded from settings");
            }
        }
        // True only when a token is present and its isValid reports true.
        return (CurrentApplicationAuthorizationToken != null && CurrentApplicationAuthorizationToken.isValid()) ? true : false;
    }
    public Boolean isUserAuthenticated(Activity a)
    {
        // if there is no authentication token for the user, try to load it from settings
        if(CurrentUserAuthenticationToken == null)
        {
            // Unlike the application token, an invalid user token is not kept in memory, so the
            // next call loads it again from settings.
            AuthenticationToken token = AuthenticationToken.loadFromSettings(a);
            if (token != null)
            {
                if(token.isValid())
                {
                    // if loaded token is valid - load the token
                    MainViewModel.getInstance().CurrentUserAuthenticationToken = token;
                    Log.d("MainViewModel - isUserAuthenticated", "User's authentication token loaded from settings");
                }
                else
                {
                    // delete invalid token from shared preferences
                    Log.d("MainViewModel - isUserAuthenticated", "User's authentication token loaded from settings - TOKEN IS NOT VALID");

                    // Deleting the stored invalid token means later calls find none, and this call
                    // returns false.
                    AuthenticationToken.removeFromSettings(a);
                }
            }
        }
        return (CurrentUserAuthenticationToken != null && CurrentUserAuthenticationToken.isValid()) ? true : false;
    }
    public void logOut(Activity a)
    {
        // The stored token is removed before the in-memory one, so a later isUserAuthenticated
        // cannot reload it.
        AuthenticationToken.removeFromSettings(a);
        if(CurrentUserAuthenticationToken != null)
        {
            CurrentUserAuthenticationToken = null;
        }

        this.clearUserInfoDataCache();

        // User-specific caches are cleared here; configuration, contact, news and info caches and
        // the application token are kept.
        this.ENCAccounts = null;
        this.SelectedENCDevice = null;
        this.ENCTransactions = null;
        this.ENCMobilePhones = null;
        this.CurrentENCMobilePhone = null;
        this.POSItems = null;
        this.POSCities = null;

        this.ENCTransactionRequest = null;
        this.RefillResult = null;

        // go to menu
        this.CommingFromLogOut = true;
        this.CommingFromActivity = true;
        Intent i = new Intent(a, MenuActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if MenuActivity is already in the task, the activities
        // above it are finished.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        a.startActivity(i);
    }

    public void clearUserInfoDataCache()
    {
        this.UserInfoModel = null;
    }

    public void setStayLoggedIn(Boolean value, Activity a)
    {
        saveBoolSettings(value, "stayLoggedIn", a);
        // Turning this off deletes the stored token, so the login is not restored from settings;
        // the in-memory token stays.
        if(value == false)
        {
            AuthenticationToken.removeFromSettings(a);
        }
    }
    /**
     * Methods for application client authorization and user authentication END
     */


    /**
     * Methods helpers for shared preferences data START
     */
    public ENCDeviceVM[] getLast5ENCDevices(Activity a)
    {
        // The history is one space-separated string, oldest first, written by
        // addENCDeviceToLast5ENCDevices.
        String data = MainViewModel.getInstance().getStringSettings("ENCDevicesHistory", a);
        ENCDeviceVM[] ret = null;
        String[] items = null;

        if(data != null)
        {
            // String.split drops trailing empty strings, so the trailing space written on save
            // adds no empty item.
            items = data.split(" ");
            ret = new ENCDeviceVM[items.length];
            for(int i=0; i<items.length; i++)
            {
                ret[i] = new ENCDeviceVM();
                // Reads from the end, so the newest comes first: stored "A B C " gives C, B, A.
                ret[i].ENCBroj = items[items.length-i-1];
                // Every history entry gets RacunId "-1".
                ret[i].RacunId = String.valueOf(-1);
            }
        }
        else
        {
            // Nothing stored yields an empty array, not null.
            ret = new ENCDeviceVM[0];
        }

        return ret;
    }

    public void addENCDeviceToLast5ENCDevices(String encDeviceNumber, Activity a)
    {
        String data = MainViewModel.getInstance().getStringSettings("ENCDevicesHistory", a);
        List<String> items = new ArrayList<String>();
        String[] splitData = null;

        if(data != null)
        {
            splitData = data.split(" ");
            for(String s : splitData)
            {
                items.add(s);
            }
        }
        // Example with a limit of 3 and stored A B C: adding D drops A, giving B C D; adding B
        // instead moves it to the end, giving A C B.
        if(!items.contains(encDeviceNumber))
        {
            // there is no encDeviceNumber in the current list
            if(items.size() >= ConstantsManager.ENC_DEVICE_HISTORY_LIMIT.intValue())
            {
                // delete first element from the list
                items.remove(0);
            }
        }
        else
        {
            // move current encDeviceNumber to the end of the list
            items.remove(encDeviceNumber);
        }
        // The new or moved number always becomes the last, newest item.
        items.add(encDeviceNumber);

        // prepare data
        data = "";
        // Each item is followed by one space, which the reader's split discards.
        for(String s : items)
        {
            // add element
            data += (s + " ");
        }
        MainViewModel.getInstance().saveStringSettings(data, "ENCDevicesHistory", a);
    }

    /**
     * With onlyActive true, accounts whose Aktivan is false are skipped; the result is sorted by
     * ENCAccountVM.getComparator.
     */
    public ENCAccountVM[] getENCAccountsArray(Boolean onlyActive)
    {
        ArrayList<ENCAccountVM> accounts = new ArrayList<ENCAccountVM>();

        ENCAccountVM[] ret = null;

        if(this.ENCAccounts == null)
        {
            this.ENCAccounts = new HashMap<String, ENCAccountVM>();
        }
        for(ENCAccountVM acc : this.ENCAccounts.values())
        {
            if(onlyActive && !acc.Aktivan)
            {
                continue;
            }

            accounts.add(acc);
        }

        ret = accounts.toArray(new ENCAccountVM[accounts.size()]);
        Arrays.sort(ret, ENCAccountVM.getComparator());

        return ret;
    }

    public ENCMobilePhoneVM[] getENCMobilePhonesArray()
    {
        ENCMobilePhoneVM[] ret = null;

        if(this.ENCMobilePhones == null)
        {
            this.ENCMobilePhones = new HashMap<>();
        }

        // Map order is unspecified, so the sort is what gives callers a stable order.
        ret = this.ENCMobilePhones.values().toArray(new ENCMobilePhoneVM[this.ENCMobilePhones.size()]);
        Arrays.sort(ret, ENCMobilePhoneVM.getComparator());

        return ret;
    }

    public HACInfoVM[] getHACInfoItemsArray()
    {
        HACInfoVM[] ret = null;

        if(this.HACInfoItems == null)
        {
            this.HACInfoItems = new ArrayList<HACInfoVM>();
        }

        // Sorted by Id using HACInfoVM.getComparator.
        ret = this.HACInfoItems.toArray(new HACInfoVM[this.HACInfoItems.size()]);
        Arrays.sort(ret, HACInfoVM.getComparator());

        return ret;
    }

    public void setUpPOSCities(HashMap<Integer, CityVM> posCities, Activity a)
    {
        // The caller's map is stored as is, so the put below also adds the all-cities item to that
        // map.
        this.POSCities = posCities;

        CityVM allCitiesItem = CityVM.CreateAllCitiesItem(a);
        // The all-cities item starts selected, so getPOSItemsArray shows every POS until the
        // filter changes.
        allCitiesItem.Selected = true;
        this.POSCities.put(allCitiesItem.ID, allCitiesItem);
    }

    public CityVM[] getFilterCitiesArray()
    {
        CityVM[] ret = null;

        if(this.POSCities == null)
        {
            this.POSCities = new HashMap<Integer, CityVM>();
        }
        ret = this.POSCities.values().toArray(new CityVM[this.POSCities.size()]);
        Arrays.sort(ret, CityVM.getComparator());

        return ret;
    }

    /**
     * When POSItems is non-null, POSCities must already hold the all-cities entry and an entry for
     * each POS's MjestoId, which setUpPOSCities and the server data provide.
     */
    public PosVM[] getPOSItemsArray()
    {
        PosVM[] ret = null;

        if(this.POSItems == null)
        {
            // A null cache is replaced by an empty list and yields an empty array.
            this.POSItems = new ArrayList<PosVM>();

            ret = this.POSItems.toArray(new PosVM[this.POSItems.size()]);
        }
        else
        {
            CityVM allCities = this.POSCities.get(CityVM.AllCitiesItemID);
            // With all cities selected, the per-city flags are ignored.
            if(allCities.Selected == true)
            {
                ret = this.POSItems.toArray(new PosVM[this.POSItems.size()]);
            }
            else
            {
                ArrayList<PosVM> filteredPOSes = new ArrayList<PosVM>();
                for(PosVM pos : this.POSItems)
                {
                    // Keeps a POS only when the city matching its MjestoId is marked Selected.
                    CityVM city = this.POSCities.get(pos.MjestoId);
                    if(city.Selected == true)
                    {
                        filteredPOSes.add(pos);
                    }
                }

                ret = filteredPOSes.toArray(new PosVM[filteredPOSes.size()]);
            }
        }

        return ret;
    }
}
