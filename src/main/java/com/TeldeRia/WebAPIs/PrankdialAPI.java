/*
 * Wraps the app's server HTTP API. Each public method builds a URL from the static base URLs,
 * sends a GET or form-encoded POST through a TeldeRiaHTTPConnection, and turns the response text
 * into a wrapper object, either with Gson or with the wrapper's own parsing constructor. The base
 * URLs are static state shared by every instance; the static initializer sets them, and each later
 * call to setUrlsToTargetServer recomputes them for all later requests. Most methods catch parse
 * failures and return null, so callers must check for null. Many requests identify the device with
 * a device id plus a verifier hash of it, others with an api key.
 */
package com.TeldeRia.WebAPIs;

import android.content.Context;
import android.os.Environment;

import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.TeldeRiaUtil.Utilities.TeldeRiaHTTPConnection;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.AdvertisementInfoObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.AndroidFeatures;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.AreaCodeObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.FreeTokensInteger;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.GetCaptchaObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.HistoryCountInteger;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.HistoryObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ListenObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.OfferwallRegistrationObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.PrankStatusInteger;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.PurchaseObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.RefreshApiKeyObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SendPrankObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ServerStatusObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SignUpForEmailsObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SubmitRecordingObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.UpdateInfoObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.VoteObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.CountriesRootObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.LoginObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.PrankObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.UserObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PrankdialAPI {

    /**
     * Scheme prefixes and the domain suffix must be initialized before the static block below
     * runs, because Java runs static initializers in textual order; moving them after that block
     * would make setUrlsToTargetServer read null.
     */
    public static String prefix = "http://";
    public static String prefixSecure = "https://";
    public static String serverlessDomain = ".voiceapp.example";
    public static String domain;
    /**
     * Always built with the plain http prefix, whether or not the override property is set.
     */
    public static String webUrl;
    /**
     * Every API base below is derived from this value, so it decides the scheme of all API calls:
     * https normally, plain http under the override.
     */
    public static String webUrlSecure;
    public static String baseUrlVersionless;
    public static String baseUrl;
    public static String baseUrlSecure;
    public static String baseUrl_v2;
    public static String baseBuyUrl;

    public static void setUrlsToTargetServer(String subDomain) {
        // The solsalia.api.url system property (such as http://127.0.0.1:PORT) replaces the host.
        String target = System.getProperty("solsalia.api.url");
        // A property value without "//" makes indexOf return -1, so substring starts at index 1
        // and only the first character is dropped.
        domain = target == null ? subDomain + serverlessDomain : target.substring(target.indexOf("//") + 2);
        webUrl = prefix + domain;
        webUrlSecure = (target == null ? prefixSecure : prefix) + domain;
        baseUrlVersionless = webUrlSecure + "/api/";
        baseUrl = webUrlSecure + "/api/v1/";
        baseUrl_v2 = webUrlSecure + "/api/v2/";
        baseUrlSecure = webUrlSecure + "/api/v1/";
        baseBuyUrl = webUrlSecure + "/m/tokens/";
    }

    static {
        // Runs once when the class loads, so the URLs are usable before any instance exists.
        setUrlsToTargetServer("www");
    }

    public static String devAuthUser = "admin";
    public static String devAuthPass = "DEV_AUTH_PASSWORD";

    /**
     * Static, so switching it on or off affects every instance; it gates both log helpers below.
     */
    public static Boolean log = false;

    private void log(String message) {
        if (log) BaseActivity.logAlways(message);
    }

    private void log(Exception e) {
        if (log) e.printStackTrace();
    }

    public TeldeRiaHTTPConnection connection;

    /**
     * One connection is created per instance and shared by every request method except
     * sendPurchase, which builds its own.
     */
    public PrankdialAPI(Context context) {
        connection = new TeldeRiaHTTPConnection(context);
        log(domain);
    }

    /**
     * Returns null when Gson cannot parse the response; Gson also returns null when given a null
     * string.
     */
    public ServerStatusObject getServerStatus() {
        String url = baseUrl + "serverstatus";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        ServerStatusObject object = null;
        try {
            object = new Gson().fromJson(response, ServerStatusObject.class);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Stores the parsed features on the application singleton and returns nothing. On a parse
     * error the stack trace is printed whatever the log flag says, and the stored features are
     * left unchanged.
     */
    public void getFeatures() {
        String url = baseUrl_v2 + "android/features";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        try {
            PrankdialApplication.getInstance().setAndroidFeatures(new Gson().fromJson(response, AndroidFeatures.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing and storage are left to the payments preferences; the returned boolean is whatever
     * updateProductsJson reports.
     */
    public boolean getProducts(PDPrefsManager prefs) {
        String url = baseUrl_v2 + "products";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        return prefs.payments.updateProductsJson(response);
    }

    public AdvertisementInfoObject getAtvertisementInfo() {
        String url = baseUrl + "android/ads";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        AdvertisementInfoObject object = null;
        try {
            object = new Gson().fromJson(response, AdvertisementInfoObject.class);
        } catch (Exception e) {
        }
        return object;
    }

    public UpdateInfoObject getUpdateInfo() {
        String url = baseUrl + "android/update/?channel=gplay_prankdial";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        UpdateInfoObject object = null;
        try {
            object = new Gson().fromJson(response, UpdateInfoObject.class);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Requests all languages including premium items, then calls fetchPrankObject on every item
     * before returning the list.
     */
    public List<PrankObject> getPranks() {
        String url = baseUrl_v2 + "pranks?language=all&include-premium=1";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        List<PrankObject> list = null;
        try {
            PrankObject.PrankObjectsHolder holder = new Gson().fromJson(response, PrankObject.PrankObjectsHolder.class);
            // A null holder (for example from a null response) throws here and is caught, and so
            // does a failure in any single item; either way the whole method returns null.
            for (PrankObject prank : holder.getItems()) {
                prank.fetchPrankObject();
            }
            list = holder.getItems();
        } catch (Exception e) {

        }
        return list;
    }

    public CountriesRootObject getCountryCodes() {
        String url = baseUrl_v2 + "countrycodes";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        CountriesRootObject object = null;
        try {
            object = new Gson().fromJson(response, CountriesRootObject.class);
        } catch (Exception e) {
            //do nothing
        }
        return object;
    }

    public List<AreaCodeObject> getAreaCodes() {
        String url = baseUrl + "call/areacode?q=all";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        List<AreaCodeObject> list = null;
        try {
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds AreaCodeObject elements rather than generic maps.
            list = new Gson().fromJson(response, new TypeToken<List<AreaCodeObject>>() {
            }.getType());
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Makes two GETs in sequence, the free-token count and then the reset timestamp, and hands
     * both raw responses to FreeTokensInteger.
     */
    public FreeTokensInteger getFreeTokens(String IMEI, PDPrefsManager prefs) {

        String url1 = baseUrl + "call/free/?device_id=" + IMEI;
        String url2 = baseUrl + "call/timestamp?device_id=" + IMEI;
        log("url1=" + url1);
        log("url2=" + url2);
        String response1 = connection.getForUrl(url1);
        String response2 = connection.getForUrl(url2);
        log("result1=" + response1);
        log("result2=" + response2);

        FreeTokensInteger object = null;
        try {
            object = new FreeTokensInteger(response1, response2);
            // A negative timestamp leaves the stored timer start as it was; zero or more
            // overwrites it in the user preferences.
            if (object.getResetTimestamp() >= 0) prefs.user.setTimerStart(object.getResetTimestamp());
        } catch (NumberFormatException nfe) {
            log(nfe);
        }
        return object;
    }

    public UserObject getUser(String apiKey, String IMEI) {

        // The verifier is the MD5 of the device id followed by a fixed suffix. The same derivation
        // is repeated in every method that sends a verifier, so all of them must change together
        // to stay consistent.
        String url = baseUrl_v2 + "user/?api_key=" + apiKey + "&device_id=" + IMEI + "&verifier=" + TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT");
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        UserObject object = null;
        try {
            object = new Gson().fromJson(response, UserObject.class);
        } catch (Exception e) {

        }
        return object;
    }

    public RefreshApiKeyObject regenerateApiKey(String apiKey) {

        String url = baseUrl + "user/regenerate/?api_key=" + apiKey;
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        RefreshApiKeyObject object = null;
        try {
            // RefreshApiKeyObject parses the response itself; a JSONException leaves the result
            // null.
            object = new RefreshApiKeyObject(response);
        } catch (JSONException e) {
            log(e);
        }
        return object;
    }

    public GetCaptchaObject getCaptchaUrlWithSid() {
        String url = baseUrl + "captcha/";
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        GetCaptchaObject object = null;
        try {
            object = new Gson().fromJson(response, GetCaptchaObject.class);
        } catch (Exception e) {
            //do nothing
        }
        return object;
    }

    /**
     * Posts a token id with a captcha code and session id; the sid and code are expected to match
     * a captcha previously fetched through getCaptchaUrlWithSid. The verifier is computed twice,
     * once for the body and once for the log line.
     */
    public LoginObject loginTokenID(String token_id, String captcha, String sid, String IMEI) {

        String url = baseUrl_v2 + "login";
        log(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("token_id", token_id));
        nameValuePairs.add(new BasicNameValuePair("code", captcha));
        nameValuePairs.add(new BasicNameValuePair("sid", sid));
        nameValuePairs.add(new BasicNameValuePair("device_id", IMEI));
        nameValuePairs.add(new BasicNameValuePair("verifier", TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT")));
        log("var 1 token_id = " + token_id);
        log("var 2 code = " + captcha);
        log("var 3 sid = " + sid);
        log("var 4 device_id = " + IMEI);
        log("var 5 verifier = " + TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT"));

        String response = connection.postForUrl(url, nameValuePairs);
        log(response);

        LoginObject object = null;
        try {
            object = new Gson().fromJson(response, LoginObject.class);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Same endpoint as loginTokenID, but the form carries email and password instead of a token
     * and captcha; the password is kept out of the log.
     */
    public LoginObject loginEmail(String email, String password, String IMEI) {

        String url = baseUrl_v2 + "login";
        log(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("device_id", IMEI));
        nameValuePairs.add(new BasicNameValuePair("verifier", TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT")));
        log("var 1 email = " + email);
        log("var 2 password = <hidden>");
        log("var 3 device_id = " + IMEI);
        log("var 4 verifier = " + TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT"));

        String response = connection.postForUrl(url, nameValuePairs);
        log(response);

        LoginObject object = null;
        try {
            object = new Gson().fromJson(response, LoginObject.class);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Sends the OAuth access token as a GET query on the versionless API path. This request names
     * the device field deviceId, unlike the device_id used by the form posts.
     */
    public LoginObject loginFacebook(String oAuthCode, String IMEI){
        String url = baseUrlVersionless + "facebook/create?";
        url += "access_token=" + oAuthCode;
        url += "&deviceId=" + IMEI;
        url += "&verifier=" + TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT");
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        LoginObject object = null;
        try {
            object = new Gson().fromJson(response, LoginObject.class);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Posts to the versionless signup path, while signup below posts the same four fields to the
     * v2 path.
     */
    public LoginObject signupEmail(String email, String password, String IMEI) {

        String url = baseUrlVersionless + "user/signup";
        log(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("device_id", IMEI));
        nameValuePairs.add(new BasicNameValuePair("verifier", TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT")));
        log("var 1 email = " + email);
        log("var 2 password = <hidden>");
        log("var 3 device_id = " + IMEI);
        log("var 4 verifier = " + TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT"));

        String response = connection.postForUrl(url, nameValuePairs);
        log(response);

        LoginObject object = null;
        try {
            object = new Gson().fromJson(response, LoginObject.class);
        } catch (Exception e) {
        }
        return object;
    }

    public LoginObject signup(String email, String password, String IMEI) {

        String url = baseUrl_v2 + "user/signup";
        log(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("device_id", IMEI));
        nameValuePairs.add(new BasicNameValuePair("verifier", TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT")));
        log("var 1 email = " + email);
        log("var 2 password = <hidden>");
        log("var 3 device_id = " + IMEI);
        log("var 4 verifier = " + TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT"));

        String response = connection.postForUrl(url, nameValuePairs);
        log(response);

        LoginObject object = null;
        try {
            object = new Gson().fromJson(response, LoginObject.class);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * Builds one GET query. For example, with callin false, record true, Log false and
     * prank_end_audio false, the query has no live fields, carries "&record=true", then a verifier
     * instead of an api key, and ends with "&prank_end_audio=0&platform=android".
     */
    public SendPrankObject sendPrank(String shortname, String countryCode, String phoneNumber, String countryNameCallerId, String callerId, boolean callin, String countryLive, String target, boolean record, boolean Log, String apiKey, String IMEI, boolean prank_end_audio) {

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl + "call/?");
        urlBuilder.append("shortname=" + shortname);
        urlBuilder.append("&phone_country=" + countryCode);
        urlBuilder.append("&phone=" + phoneNumber);
        urlBuilder.append("&callerid_country=" + countryNameCallerId);
        urlBuilder.append("&callerid=" + callerId);
        // The live country and target are added only for call-in pranks; otherwise the countryLive
        // and target arguments are ignored.
        if (callin) {
            urlBuilder.append("&live_country=" + countryLive);
            urlBuilder.append("&live=" + target);
        }
        urlBuilder.append("&record=" + ((record) ? "true" : "false"));
        // When Log is true the api key identifies the caller and no verifier is sent; when false
        // the verifier is sent. The device id follows in both cases.
        if (Log) urlBuilder.append("&api_key=" + apiKey);
        else
            urlBuilder.append("&verifier=" + TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT"));
        urlBuilder.append("&device_id=" + IMEI);
        urlBuilder.append("&prank_end_audio=" + ((prank_end_audio) ? 1 : 0));
        urlBuilder.append("&platform=android");

        log(urlBuilder.toString());

        String response = connection.getForUrl(urlBuilder.toString());
        log(response);

        SendPrankObject object = null;

        try {
            GsonBuilder mGsonBuilder = new GsonBuilder();
            // Error values in the response go through SendPrankObject's own deserializer instead
            // of Gson's default field mapping; any failure while parsing is logged and the method
            // returns null.
            mGsonBuilder.registerTypeAdapter(SendPrankObject.Error.class, new SendPrankObject.ErrorDeserializer());
            object = mGsonBuilder.create().fromJson(response, SendPrankObject.class);
        } catch (Exception e) {
            log(e);
        }

        return object;
    }

    public PrankStatusInteger getPrankStatus(String prankcall_id) {

        String url = baseUrl + "call/status/?prankcall_id=" + prankcall_id;
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        PrankStatusInteger object = null;
        try {
            // The status is parsed by the wrapper's constructor; a non-numeric response gives
            // null.
            object = new PrankStatusInteger(response);
        } catch (NumberFormatException nfe) {
            log(nfe);
        }
        return object;
    }

    public List<ListenObject> getListenNew() {

        // First page of 15 items sorted by date. This overload has no try block, so a parse
        // exception from Gson reaches the caller instead of becoming null.
        String url = baseUrl + "listen?offset=0&count=15&sort=date";
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        // excludeFieldsWithoutExposeAnnotation makes Gson fill only ListenObject fields marked
        // @Expose; all other fields keep their defaults.
        List<ListenObject> list = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<List<ListenObject>>() {
        }.getType());

        return list;
    }

    public List<ListenObject> getListenNew(int offset) {

        // Pages by item offset with a fixed page size of 15, so the next page starts at offset +
        // 15.
        String url = baseUrl + "listen?offset=" + offset + "&count=15&sort=date";
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        List<ListenObject> list = null;
        try {
            list = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<List<ListenObject>>() {
            }.getType());
        } catch (Exception e) {
            //do nothing
        }

        return list;
    }

    public List<ListenObject> getListenPopular() {

        // Same paging as the date-sorted list, but requests unify=1 instead of sort=date.
        String url = baseUrl + "listen?offset=0&count=15&unify=1";
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        List<ListenObject> list = null;
        try {
            list = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<List<ListenObject>>() {
            }.getType());
        } catch (Exception e) {
            //do nothing
        }

        return list;
    }

    public List<ListenObject> getListenPopular(int offset) {

        String url = baseUrl + "listen?offset=" + offset + "&count=15&unify=1";
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        List<ListenObject> list = null;
        try {
            list = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, new TypeToken<List<ListenObject>>() {
            }.getType());
        } catch (Exception e) {
            //do nothing
        }

        return list;
    }

    public VoteObject vote(String prankcall_id, boolean thumbsUp, String IMEI) {

        // The rating is sent as 1 for thumbs up and 0 otherwise, identified only by device id.
        String url = baseUrl + "vote?content_id=" + prankcall_id + "&rating=" + ((thumbsUp) ? 1 : 0) + "&device_id=" + IMEI;
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        VoteObject object = null;

        try {
            object = new Gson().fromJson(response, VoteObject.class);
        } catch (Exception e) {
            //do nothing
        }
        return object;
    }

    /**
     * The Boolean has three states: null leaves reminder_setting out of the form, while true and
     * false send 1 and 0. The raw response text is returned unparsed.
     */
    public String remindEmail(Boolean send, String apiKey, String IMEI) {

        String url = baseUrl + "user/remind";
        log(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("api_key", apiKey));
        if (send != null) {
            String settingStr = String.valueOf((send) ? 1 : 0);
            nameValuePairs.add(new BasicNameValuePair("reminder_setting", settingStr));
        }
        nameValuePairs.add(new BasicNameValuePair("device_id", IMEI));
        nameValuePairs.add(new BasicNameValuePair("verifier", TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT")));
        String result = connection.postForUrl(url, nameValuePairs);
        log("response = " + result);
        return (result);
    }

    public LoginObject sendPurchase(String sku, String token, String orderID, String apiKey, String email, String IMEI) {

        String url = baseUrl_v2 + "purchase/purchaseiap";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("sku", sku));
        nameValuePairs.add(new BasicNameValuePair("google_token", token));
        nameValuePairs.add(new BasicNameValuePair("order_id", orderID));
        // The api key is sent when present; only when it is null is the email sent instead, never
        // both.
        if (apiKey != null) nameValuePairs.add(new BasicNameValuePair("api_key", apiKey));
        else nameValuePairs.add(new BasicNameValuePair("email", email));
        // This request uses the key deviceId, not device_id.
        nameValuePairs.add(new BasicNameValuePair("deviceId", IMEI));
        nameValuePairs.add(new BasicNameValuePair("verifier", TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT")));

        log(url);
        log("sku = " + sku);
        log("google_token = " + token);
        log("order_id = " + orderID);
        log("api_key = " + apiKey);
        log("email = " + email);
        log("deviceId = " + IMEI);
        // The log line prints placeholder text instead of the verifier value.
        log("verifier = I no log this, u mad bro?");

        // The purchase is posted through a new connection built from the application's base
        // context rather than through this instance's connection.
        TeldeRiaHTTPConnection strongConnection = new TeldeRiaHTTPConnection(PrankdialApplication.getInstance().getBaseContext());

        String response = strongConnection.postForUrl(url, nameValuePairs);
        log("response = " + response);

        LoginObject object = null;
        try {
            object = new Gson().fromJson(response, LoginObject.class);
        } catch (Exception e) {
            //do nothing
        }
        return object;
    }

    public List<ListenObject> getSamePranks(String prank_id, String deviceId) {
        String url = baseUrl + "listen";
        log(url + " prank_id = " + prank_id);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("prank_id", prank_id));
        nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
        nameValuePairs.add(new BasicNameValuePair("verifier", TeldeRiaHTTPConnection.MD5_Hash(deviceId + "VERIFIER_SALT")));

        String result = connection.postForUrl(url, nameValuePairs);
        log("response = " + result);
        List<ListenObject> list = new Gson().fromJson(result, new TypeToken<List<ListenObject>>() {
        }.getType());

        return list;
    }

    public ListenObject getPrankInfo(String prankcall_id) {

        String url = baseUrl + "listen/details?prankcall_id=" + prankcall_id;
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        ListenObject object = null;

        try {
            // Filled with @Expose fields only, as in the listen lists; any failure yields null.
            object = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, ListenObject.class);
        } catch (Exception e) {
            //do nothing
        }

        return object;
    }

    public ListenObject getPrankInfo(String prankcall_id, String apiKey) {

        // Same as the one-argument overload with the api key added to the query.
        String url = baseUrl + "listen/details?prankcall_id=" + prankcall_id + "&api_key=" + apiKey;
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        ListenObject object = null;

        try {
            object = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response, ListenObject.class);
        } catch (Exception e) {
            //do nothing
        }

        return object;
    }

    public HistoryCountInteger getHistoryCount(String apiKey) {
        String url = baseUrl + "history/count/?api_key=" + apiKey;
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        HistoryCountInteger object = null;
        try {
            // A non-numeric count response gives null instead of a count.
            object = new HistoryCountInteger(response);
        } catch (NumberFormatException nfe) {
            log(nfe);
        }
        return object;
    }

    public List<HistoryObject> getHistory(String apiKey) {

        // First page of 25 history items; the offset overload below pages in the same steps.
        String url = baseUrl + "history/?api_key=" + apiKey + "&count=25";
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        List<HistoryObject> list = null;
        try {
            list = new Gson().fromJson(response, new TypeToken<List<HistoryObject>>() {
            }.getType());
        } catch (Exception e) {
            //do nothing
        }

        return list;
    }

    public List<HistoryObject> getHistory(String apiKey, int offset) {

        String url = baseUrl + "history/?api_key=" + apiKey + "&count=25&offset=" + offset;
        log(url);
        String response = connection.getForUrl(url);
        log(response);

        List<HistoryObject> list = null;
        try {
            list = new Gson().fromJson(response, new TypeToken<List<HistoryObject>>() {
            }.getType());
        } catch (Exception e) {
            //do nothing
        }

        return list;
    }

    public List<PurchaseObject> getPurchases(String apiKey) {

        String url = System.getProperty("solsalia.api.url", "https://www.voiceapp.example") + "/api/purchase/getpurchases/?api_key=" + apiKey;
        log(url);
        String response = connection.getForUrl(url);
        log(response);
        List<PurchaseObject> list;
        try {
            list = new Gson().fromJson(response, new TypeToken<List<PurchaseObject>>() {
            }.getType());
            // fetchTime runs on each purchase before the list is returned. A null list from a null
            // response throws here, and like any other failure it is caught and turned into null.
            for (PurchaseObject object : list) object.fetchTime();
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    public SubmitRecordingObject submitRecording(String prankcall_id, String fileName, String deviceID) {

        // Only the file name is form-encoded. The one-argument URLEncoder.encode uses the platform
        // default charset and turns spaces into plus signs, so "my prank.mp3" is sent as
        // "my+prank.mp3".
        String url = baseUrl + "submitrecording/?prankcall_id=" + prankcall_id + "&name=" + URLEncoder.encode(fileName) + "&device_id=" + deviceID;
        log(url);

        String response = connection.getForUrl(url);
        log(response);

        SubmitRecordingObject object = null;
        try {
            // SubmitRecordingObject parses the response; a JSONException gives null.
            object = new SubmitRecordingObject(response);
        } catch (JSONException e) {
            log(e);
        }

        return object;
    }

    public SubmitRecordingObject submitRecordingLoggedIn(String prankcall_id, String fileName, String apiKey) {
        // Same request as submitRecording, but the api key replaces the device id.
        String url = baseUrl + "submitrecording/?prankcall_id=" + prankcall_id + "&name=" + URLEncoder.encode(fileName) + "&api_key=" + apiKey;
        log(url);

        String response = connection.getForUrl(url);
        log(response);

        SubmitRecordingObject object = null;
        try {
            object = new SubmitRecordingObject(response);
        } catch (JSONException e) {
            log(e);
        }

        return object;
    }

    public SignUpForEmailsObject signUpForEmails(String email) {

        String url = baseUrl + "newsletter/?email=" + email;
        log(url);

        String response = connection.getForUrl(url);
        log(response);

        SignUpForEmailsObject object = null;
        try {
            object = new SignUpForEmailsObject(response);
        } catch (JSONException e) {
            log(e);
        }

        return object;
    }

    /**
     * Downloads the item's sound file into a directory under the external storage root and returns
     * whether the download succeeded.
     */
    public boolean savePrankFile(String directory, ListenObject object, String fileName) {

        boolean result = false;

        File root = Environment.getExternalStorageDirectory();
        // If the storage root is not writable, nothing is attempted and false is returned.
        if (root.canWrite()) {
            File downloadDir = new File(root, directory);
            // mkdir creates only the last path element, so a directory argument with missing
            // parent folders is not created here and the download then targets a path that does
            // not exist.
            if (!downloadDir.exists()) downloadDir.mkdir();

            String path = downloadDir.toString() + File.separator;

            // The file path is the directory plus the separator plus fileName; the result is
            // whatever downloadFile reports.
            result = connection.downloadFile(object.getSound_file(), path + fileName);
        }

        return result;
    }

    /**
     * Posts the device id, offset and verifier, and returns the raw response text without parsing
     * it.
     */
    public String sendTimeZone(String IMEI, String timezoneOffset) {
        String url = baseUrl_v2 + "user/timezone";
        log(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_id", IMEI));
        nameValuePairs.add(new BasicNameValuePair("timezone_offset", timezoneOffset));
        nameValuePairs.add(new BasicNameValuePair("verifier", TeldeRiaHTTPConnection.MD5_Hash(IMEI + "VERIFIER_SALT")));
        String result = connection.postForUrl(url, nameValuePairs);
        log(result);
        return(result);
    }

    /**
     * Registers the device with an email. Neither offerwall variant sends a verifier, and both
     * post to the same endpoint.
     */
    public OfferwallRegistrationObject registerDeviceForOfferwall(String imei, String email) {

        String url = baseUrl + "mobiletokens";
        log(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_id", imei));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        log("var 1 device_id = " + imei);
        log("var 2 email = " + email);
        String response = connection.postForUrl(url, nameValuePairs);
        log(response);
        OfferwallRegistrationObject object = null;
        try {
            object = new OfferwallRegistrationObject(response);
        } catch (JSONException e) {
            log(e);
        }
        return object;
    }

    /**
     * Same registration as registerDeviceForOfferwall, but the api key is sent in place of the
     * email.
     */
    public OfferwallRegistrationObject registerDeviceForOfferwallNoEmail(String imei, String api_key) {

        String url = baseUrl + "mobiletokens";
        log(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_id", imei));
        nameValuePairs.add(new BasicNameValuePair("api_key", api_key));
        log("var 1 device_id = " + imei);
        log("var 2 api_key = " + api_key);
        String response = connection.postForUrl(url, nameValuePairs);
        log(response);
        OfferwallRegistrationObject object = null;
        try {
            object = new OfferwallRegistrationObject(response);
        } catch (JSONException e) {
            log(e);
        }
        return object;
    }
}
