package com.TeldeRia;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.SolsaLia.GlobalApplication;
import com.SolsaLia.R;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.AndroidFeatures;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The application as the older screens know it: the billing helper, the analytics tracker, the
 * server's feature switches and which activity is in front.
 */
public class PrankdialApplication extends GlobalApplication {

    private static PrankdialApplication instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IabHelper iabHelper;
    /**
     * The defaults of AndroidFeatures stand until Splash has fetched the server's switches.
     */
    private volatile AndroidFeatures androidFeatures = new AndroidFeatures();
    private volatile Map<String, SkuDetails> inAppItemsDetails = new HashMap<>();
    /**
     * Simple name of the activity that resumed last; null while none is in front.
     */
    private String resumedActivity;

    public static PrankdialApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        iabHelper = new IabHelper(this, getString(R.string.google_playstore_key));
    }

    public IabHelper getIabHelper() {
        return iabHelper;
    }

    public Tracker getTracker() {
        return getDefaultTracker();
    }

    public void activityResumed(String activityName) {
        resumedActivity = activityName;
    }

    /**
     * The next activity resumes after the previous one pauses, so a pause only counts when it
     * comes from the activity in front.
     */
    public void activityPaused(String activityName) {
        if (TextUtils.equals(activityName, resumedActivity)) {
            resumedActivity = null;
        }
    }

    public boolean isActivityBackground() {
        return resumedActivity == null;
    }

    /**
     * The hidden folder on external storage that saved pranks are downloaded to.
     */
    public File getPranksDir() {
        return new File(Environment.getExternalStorageDirectory(), getString(R.string.viewprank_download_folder));
    }

    public AndroidFeatures getAndroidFeatures() {
        return androidFeatures;
    }

    public void setAndroidFeatures(AndroidFeatures androidFeatures) {
        if (androidFeatures != null) {
            this.androidFeatures = androidFeatures;
        }
    }

    public static synchronized ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.init(new ImageLoaderConfiguration.Builder(instance)
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        return imageLoader;
    }

    /**
     * ISO 3166 code of the SIM's country, else of the network's, else of the default locale.
     */
    public static String getCurrentCountry() {
        TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
                return tm.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(tm.getNetworkCountryIso())) {
                return tm.getNetworkCountryIso();
            }
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * Purchases are launched with no developer payload, so the check is that the store handed
     * over a purchase token for the server to confirm.
     */
    public boolean verifyDeveloperPayload(Purchase purchase) {
        return purchase != null && !TextUtils.isEmpty(purchase.getSku()) && !TextUtils.isEmpty(purchase.getToken());
    }

    public Map<String, SkuDetails> getInAppItemsDetails() {
        return inAppItemsDetails;
    }

    public void setInAppItemsDetails(Map<String, SkuDetails> inAppItemsDetails) {
        this.inAppItemsDetails = inAppItemsDetails;
    }

    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
