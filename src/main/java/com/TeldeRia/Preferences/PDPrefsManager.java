/*
 * Stores app state in one SharedPreferences file, split into four typed groups of getters and
 * setters: advertisement counters, user login and token data, the in-app product list, and general
 * app settings. The constructor opens the file once and hands the same SharedPreferences and the
 * same Editor to each inner object. Every setter writes one key and calls commit() right away, so
 * the change is written synchronously before the call returns. The in-app product list is kept as
 * a raw JSON string and parsed again with Gson on each read. Each getter supplies its own default
 * for an absent key, and these defaults differ from key to key.
 */
package com.TeldeRia.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.InAppProduct;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.SessionObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Vector;

public class PDPrefsManager {

    /**
     * Name of the preferences file opened by the constructor; it is public and not final, so
     * changing it before construction switches to another file, and values saved under the old
     * name are not read.
     */
    public static String prefs_url = "prefs";

    //----------------------------------------------------------------
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    //----------------------------------------------------------------
    public PDPrefsManager(Context applicationContext)
    {
        // Mode 0 is Context.MODE_PRIVATE, so the file can only be opened by this app.
        prefs = applicationContext.getSharedPreferences(prefs_url, 0);
        // One Editor is created here and shared by all four groups; because each setter commits
        // right after its put, no group leaves pending edits for another group's commit.
        editor = prefs.edit();

        // The groups are non-static inner classes, so they can only be built through an outer
        // instance; each one receives the same prefs and editor objects created above.
        user = new User(prefs, editor);
        payments = new InAppPayments(prefs, editor);
        app = new ApplicationSettings(applicationContext, prefs, editor);
        ads = new AdvertisementInfo(prefs,editor);
    }


    //----------------------------------------------------------------
    public User user;
    /**
     * Assigned once in the constructor and exposed as public mutable fields; callers reach
     * settings as manager.user, manager.payments, manager.app or manager.ads.
     */
    public InAppPayments payments;
    public ApplicationSettings app;
    public AdvertisementInfo ads;

    //----------------------------------------------------------------
    public class AdvertisementInfo
    {
        /**
         * References to the outer manager's preferences and editor, not copies of the stored data;
         * reads always see the latest committed values.
         */
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        public AdvertisementInfo(SharedPreferences Prefs, SharedPreferences.Editor Editor){
            prefs = Prefs;
            editor = Editor;
        }

        /**
         * These strings are the literal keys in the preferences file; changing any of them makes
         * values saved under the old key unreachable.
         */
        private static final String advertisement_start_lastshown = "advertisement_start_lastshown";
        private static final String advertisement_video_lastshown = "advertisement_video_lastshown";
        private static final String advertisement_offer_lastshown = "advertisement_offer_lastshown";
        private static final String advertisement_start_lastdisplayday = "advertisement_start_lastdisplayday";
        private static final String advertisement_start_countSinceDisplay = "advertisement_start_countSinceDisplay";
        private static final String advertisement_info = "advertisement_info";
        /**
         * The constant name starts with "get" and so does the stored key string itself; the getter
         * and setter for the "last day shown" value both use this exact string.
         */
        private static final String getAdvertisement_start_lastDayShown = "getAdvertisement_start_lastDayShown";

        /**
         * Absent values default to 1 for the three "last shown" keys and for the last-day-shown
         * key, but to 0 for the count and the last display day. On a fresh install,
         * getAdvertisementStartLastshown() returns 1 while getAdvertisementStartLastdisplayday()
         * returns 0.
         */
        public int getAdvertisementStartLastshown(){return prefs.getInt(advertisement_start_lastshown,1);};
        public int getAdvertisementOfferLastshown(){return prefs.getInt(advertisement_offer_lastshown,1);};
        public int getAdvertisementStartCountSinceDisplay() {return prefs.getInt(advertisement_start_countSinceDisplay,0);}
        public int getAdvertisementStartLastDayShown(){return prefs.getInt(getAdvertisement_start_lastDayShown,1);}
        public int getAdvertisementStartLastdisplayday(){return prefs.getInt(advertisement_start_lastdisplayday,0);}
        public int getAdvertisementVideoLastshown(){return prefs.getInt(advertisement_video_lastshown,1);}
        /**
         * Returns the stored string unparsed, or an empty string if nothing was ever saved.
         */
        public String getAdvertisementInfo(){return prefs.getString(advertisement_info, "");}

        /**
         * Each setter overwrites its single key and commits at once, so a caller that updates
         * several counters pays one synchronous write per call.
         */
        public void setAdvertisementStartLastshown(int day){editor.putInt(advertisement_start_lastshown,day).commit();}
        public void setAdvertisementOfferLastshown(int day){editor.putInt(advertisement_offer_lastshown, day).commit();}
        public void setAdvertisementStartCountSinceDisplay(int count){editor.putInt(advertisement_start_countSinceDisplay,count).commit();}
        /**
         * Despite the parameter name, this writes the same key that
         * getAdvertisementStartLastDayShown() reads.
         */
        public void setAdvertisementStartLastDayShown(int count){editor.putInt(getAdvertisement_start_lastDayShown,count).commit();}
        public void setAdvertisementStartLastdisplayday(int day) {editor.putInt(advertisement_start_lastdisplayday, day).commit();}
        public void setAdvertisementVideoLastshown(int day){editor.putInt(advertisement_video_lastshown,day).commit();}
        public void setAdvertisementInfo(String jsonCollection){ editor.putString(advertisement_info,jsonCollection).commit();}



    }

    //----------------------------------------------------------------
    public class User
    {
        /**
         * Shared with the outer manager; User holds no state of its own beyond these references.
         */
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        public User(SharedPreferences Prefs, SharedPreferences.Editor Editor){
            prefs = Prefs;
            editor = Editor;
        }

        /**
         * True only when the login flag is set and the stored token type differs from the name of
         * TokenType.free. Since getTokenType() falls back to that same name, a logged-in user with
         * no stored token type counts as a non-token user.
         */
        public boolean isTokenUser(){return isLoggedIn() && !getTokenType().equals(TokenObject.TokenType.free.name());}
        /**
         * Compares against the name of SessionType.facebook, while getSessionType() falls back to
         * the name of TokenType.free, so an unset session type never matches and this returns
         * false.
         */
        public boolean isFacebookUser(){return isLoggedIn() && getSessionType().equals(SessionObject.SessionType.facebook.name());}

        // Is Logged In
        private final String is_logged_in = "is_logged_in";
        /**
         * Defaults to false, so a fresh install reads as logged out.
         */
        public boolean isLoggedIn() {return prefs.getBoolean(is_logged_in, false);}
        public void setLoggedIn(boolean value){ editor.putBoolean(is_logged_in, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Token Type
        private final String token_type = "token_type";
        /**
         * Stored as the enum constant's name string rather than the enum; setTokenType accepts any
         * string, and only a value equal to a constant name will compare equal in isTokenUser().
         */
        public String getTokenType() {return prefs.getString(token_type, TokenObject.TokenType.free.name());}
        public void setTokenType(String value){ editor.putString(token_type, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Session Type
        private final String session_type = "session_type";
        /**
         * The default is taken from TokenObject.TokenType, not from SessionObject.SessionType, so
         * an unset session type reads as the token "free" name.
         */
        public String getSessionType() {return prefs.getString(session_type, TokenObject.TokenType.free.name());}
        public void setSessionType(String value){ editor.putString(session_type, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // TokenCount
        private final String token_count = "token_count";
        /**
         * Returns 0 until a count has been saved.
         */
        public int getTokenCount() {return prefs.getInt(token_count, 0);}
        public void setTokenCount(int value) {editor.putInt(token_count, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // ApiKey
        private final String api_key = "api_key";
        /**
         * When no key was stored this returns the name of TokenType.free rather than null or an
         * empty string, so a check for absence must compare against that name.
         */
        public String getApiKey() {return prefs.getString(api_key, TokenObject.TokenType.free.name());}
        public void setApiKey(String value){ editor.putString(api_key, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Was Logged Out
        private final String was_logged_out = "was_logged_out";
        /**
         * Defaults to true, unlike isLoggedIn(): before either flag is written the user reads as
         * both not logged in and logged out.
         */
        public boolean getWasLoggedOut() {return prefs.getBoolean(was_logged_out, true);}
        public void setWasLoggedOut(boolean value){ editor.putBoolean(was_logged_out, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Person Id
        private final String person_id = "person_id";
        /**
         * Falls back to the TokenType.free name as well, so an unset person id is that string, not
         * null.
         */
        public String getPersonId() {return prefs.getString(person_id, TokenObject.TokenType.free.name());}
        public void setPersonId(String value){ editor.putString(person_id, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Token Id
        private final String token_id = "token_id";
        /**
         * Same fallback as the person id; callers cannot tell an unset token id from one stored as
         * that exact name.
         */
        public String getTokenId() {return prefs.getString(token_id, TokenObject.TokenType.free.name());}
        public void setTokenId(String value){ editor.putString(token_id, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Timer Start
        private final String timer_start = "timer_start";
        /**
         * A long stored with a default of 0; the unit of the value is set by callers and is not
         * fixed here.
         */
        public long getTimerStart() {return prefs.getLong(timer_start, 0);}
        public void setTimerStart(long value){ editor.putLong(timer_start, value).commit();}
        //---------------------------------------
        //---------------------------------------
    }

    //----------------------------------------------------------------
    public class InAppPayments
    {
        /**
         * Shared references to the outer manager's preferences and editor.
         */
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        public InAppPayments(SharedPreferences Prefs, SharedPreferences.Editor Editor){
            prefs = Prefs;
            editor = Editor;
        }

        // In App Products
        private final static String in_app_products = "in_app_products";
        /**
         * Raw stored JSON, or an empty string when no product list was ever saved.
         */
        private String getJson() {return prefs.getString(in_app_products, "");}
        /**
         * Parses the input as a Collection of InAppProduct and only stores the original string if
         * parsing throws nothing; the parsed result is discarded. Returns true after the commit,
         * or false after printing the stack trace when any exception occurs, in which case the
         * previously stored JSON is kept.
         */
        public boolean updateProductsJson(String jsonCollection)
        {
            boolean result = false;

            try
            {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type at runtime so
                // Gson builds InAppProduct objects instead of generic maps.
                Type collectionType = new TypeToken<Collection<InAppProduct>>(){}.getType();
                // Parse first so that only valid JSON gets stored
                gson.fromJson(jsonCollection, collectionType);

                editor.putString(in_app_products, jsonCollection).commit();
                result = true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }
        /**
         * Re-parses the stored JSON on every call, so each call returns new objects and editing
         * them does not change what is saved. With no stored list the JSON is an empty string, for
         * which Gson returns null, so callers can receive null.
         */
        public Vector<InAppProduct> getProducts()
        {
            Gson gson = new Gson();
            String json = getJson();
            // Read as a Vector although validation used Collection; Gson maps the same JSON array
            // to either type.
            Type collectionType = new TypeToken<Vector<InAppProduct>>(){}.getType();
            Vector<InAppProduct> products = gson.fromJson(json, collectionType);
            return products;
        }
        /**
         * Collects the sku of each stored product in list order, duplicates included; returns an
         * empty vector rather than null when no product list is stored.
         */
        public Vector<String> getSkuVector()
        {
            Vector<String> skus = new Vector<String>();
            Vector<InAppProduct> products = getProducts();
            if(products == null) return skus;
            for(InAppProduct p: products)
            {
                skus.add(p.getSku());
            }
            return skus;
        }
        /**
         * Linear scan of a freshly parsed list that returns the first product whose sku equals the
         * argument, or null when none match.
         */
        public InAppProduct getProduct(String sku)
        {
            Vector<InAppProduct> products = getProducts();
            for(InAppProduct product: products)
            {
                if(product.getSku().equals(sku))
                {
                    // The returned object comes from a new parse, so changes made to it are not
                    // written back; saving a change requires a new call to updateProductsJson.
                    return product;
                }
            }
            return null;
        }
        //---------------------------------------
        //---------------------------------------

        // Most Recent Pay Email
        private final static String last_in_app_email = "last_in_app_email";
        /**
         * Defaults to an empty string when no payment email has been saved.
         */
        public String getLastEmail() {return prefs.getString(last_in_app_email, "");}
        public void setLastEmail(String value){ editor.putString(last_in_app_email, value).commit();}
        //---------------------------------------
        //---------------------------------------
    }

    //----------------------------------------------------------------
    public class ApplicationSettings
    {
        /**
         * The context is used only by getVolume() to reach the system AudioManager.
         */
        private Context context;
        private SharedPreferences prefs;
        private SharedPreferences.Editor editor;

        public ApplicationSettings(Context applicationContext, SharedPreferences Prefs, SharedPreferences.Editor Editor){
            context = applicationContext;
            prefs = Prefs;
            editor = Editor;
        }

        // Show Tutorial
        private final static String show_tutorial = "show_tutorial";
        /**
         * Defaults to true, so the tutorial counts as pending until setShowTurotial(false) is
         * stored.
         */
        public boolean showTurotial() {return prefs.getBoolean(show_tutorial, true);}
        public void setShowTurotial(boolean value){ editor.putBoolean(show_tutorial, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Agree To Terms Of Use
        private final static String agree_tou = "agree_tou";
        /**
         * Defaults to false; the setter below can only store true, and no method in this class
         * stores false again.
         */
        public boolean agreedToTOU() {return prefs.getBoolean(agree_tou, false);}
        public void setAgreedToTOU(){ editor.putBoolean(agree_tou, true).commit();}
        //---------------------------------------
        //---------------------------------------

        // Volume, defaults to half the music stream maximum
        private final static String volume = "sound";
        public int getVolume(){
            // The AudioManager lookup and max-volume query run on every call, even when a stored
            // value exists, because the default argument is evaluated before getInt.
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Integer division rounds down: if the music stream maximum were 15, an unset volume
            // would read as 7.
            return prefs.getInt(volume, audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC)/2);}

        public void setVolume(int value){ editor.putInt(volume, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Did Send Prank
        private final static String sent_prank = "sent_prank";
        public boolean getSentPrank() {return prefs.getBoolean(sent_prank, false);}
        /**
         * Like the terms flag, this can only record true.
         */
        public void setSentPrank(){ editor.putBoolean(sent_prank, true).commit();}
        //---------------------------------------
        //---------------------------------------

        // Pranks Update Timestamp
        private final static String pranks_update_timestamp = "pranks_update_timestamp";
        /**
         * Stored as an opaque string with an empty default; its format is decided by the caller
         * that saves it.
         */
        public String getPranksUpdateTimestamp(){return prefs.getString(pranks_update_timestamp, "");}
        public void setPranksUpdateTimestamp(String value){ editor.putString(pranks_update_timestamp, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Countries Update Timestamp
        private final static String countries_update_timestamp = "countries_update_timestamp";
        /**
         * Same pattern as the pranks timestamp: opaque string, empty until first set.
         */
        public String getCountriesUpdateTimestamp(){return prefs.getString(countries_update_timestamp, "");}
        public void setCountriesUpdateTimestamp(String value){ editor.putString(countries_update_timestamp, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Area Code Update Timestamp
        private final static String areacode_update_timestamp = "areacode_update_timestamp";
        /**
         * Opaque string, empty when no area code update has been recorded.
         */
        public String getAreacodeUpdateTimestamp(){return prefs.getString(areacode_update_timestamp, "");}
        public void setAreacodeUpdateTimestamp(String value){ editor.putString(areacode_update_timestamp, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Special Messages Update Timestamp
        private final static String special_message_update_timestamp = "special_message_update_timestamp";
        /**
         * Opaque string, empty when no special message update has been recorded.
         */
        public String getSpecialMessageUpdateTimestamp(){return prefs.getString(special_message_update_timestamp, "");}
        public void setSpecialMessageUpdateTimestamp(String value){ editor.putString(special_message_update_timestamp, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Updates - Last Ignore Version
        private final static String updates_last_ignore_version = "updates_last_ignore_version";
        /**
         * Returns -1 until a value is stored, which keeps unset apart from any non-negative stored
         * value.
         */
        public int getUpdatesLastIgnoreVersion(){return prefs.getInt(updates_last_ignore_version, -1);}
        public void setUpdatesLastIgnoreVersion(int value){ editor.putInt(updates_last_ignore_version, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Email
        private final static String users_email_address = "users_email_address";
        /**
         * Empty string when no email has been saved; kept apart from the in-app payment email in
         * InAppPayments.
         */
        public String getLastUsedEmail() {return prefs.getString(users_email_address, "");}
        public void setLastUsedEmail(String value){ editor.putString(users_email_address, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Email Napper
        private final static String emailnapper_last_shown = "emailnapper_last_shown";
        /**
         * Also defaults to -1 when never stored.
         */
        public int getEmailnapperLastShown() {return prefs.getInt(emailnapper_last_shown, -1);}
        public void setEmailnapperLastShown(int value){ editor.putInt(emailnapper_last_shown, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Email Napped
        private final static String users_email_napped = "users_email_napped";
        /**
         * Defaults to false until the flag is written.
         */
        public boolean getEmailNapped() {return prefs.getBoolean(users_email_napped, false);}
        public void setEmailNapped(boolean value){ editor.putBoolean(users_email_napped, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Language
        private final static String language = "language";
        /**
         * Unlike most string keys here, the default is null, so callers must handle null before
         * using the result.
         */
        public String getLanguage() {return prefs.getString(language, null);}
        public void setLanguage(String value){ editor.putString(language, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Language Pranks
        private final static String language_pranks = "language_pranks";
        /**
         * Also defaults to null when unset.
         */
        public String getLanguagePranks() {return prefs.getString(language_pranks, null);}
        public void setLanguagePranks(String value){ editor.putString(language_pranks, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Log In Dialog Canceled
        private final static String log_in_dialog_canceled = "log_in_dialog_canceled";
        public boolean getLogInDialogCanceled() {return prefs.getBoolean(log_in_dialog_canceled, false);}
        /**
         * Takes a boxed Boolean that is unboxed for putBoolean, so passing null throws a
         * NullPointerException and stores nothing.
         */
        public void setLogInDialogCanceled(Boolean value){ editor.putBoolean(log_in_dialog_canceled, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Add You've Been Pranked, stored per person
        private final static String add_you_ve_been_pranked = "add_you_ve_been_pranked";
        /**
         * The key is the base key with the person id appended: id "42" reads and writes
         * "add_you_ve_been_pranked42". Defaults to true.
         */
        public boolean getAddYouveBeenPranked(String personId) {return prefs.getBoolean(add_you_ve_been_pranked + personId, true);}
        /**
         * Lets callers tell a never-stored flag apart from one stored as true, since
         * getAddYouveBeenPranked returns true in both cases.
         */
        public boolean containsAddYouveBeenPranked(String personId) {return prefs.contains(add_you_ve_been_pranked + personId);}
        public void setAddYouveBeenPranked(String personId, boolean value){ editor.putBoolean(add_you_ve_been_pranked + personId, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Timezone Offset
        private final static String timezone_offset = "timezone_offset";
        /**
         * Offset kept as a string with an empty default; no parsing happens here.
         */
        public String getTimezoneOffset(){return prefs.getString(timezone_offset, "");}
        public void setTimezoneOffset(String value){ editor.putString(timezone_offset, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Facebook Dialog Shown For User
        private final static String is_facebook_shown_for_user = "is_facebook_shown_for_user";
        public boolean getIsFacebookDialogShownForUser(){return prefs.getBoolean(is_facebook_shown_for_user, false);}
        /**
         * Boxed parameter like the other Boolean setters below: a null argument throws when
         * unboxed.
         */
        public void setIsFacebookDialogShownForUser(Boolean value){ editor.putBoolean(is_facebook_shown_for_user, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Reload DB
        private final static String should_reload_db = "should_reload_db";
        /**
         * Defaults to false, so no reload is requested until the flag is set.
         */
        public boolean getShouldReloadDB(){return prefs.getBoolean(should_reload_db, false);}
        public void setShouldReloadDB(Boolean value){ editor.putBoolean(should_reload_db, value).commit();}
        //---------------------------------------
        //---------------------------------------

        // Reminder Email Option
        private final static String reminder_email = "reminder_email";
        /**
         * Defaults to false until the option is stored.
         */
        public boolean getReminderEmail(){return prefs.getBoolean(reminder_email, false);}
        public void setReminderEmail(Boolean value){ editor.putBoolean(reminder_email, value).commit();}
        //---------------------------------------
        //---------------------------------------
        //---------------------------------------
        //---------------------------------------
    }
}
