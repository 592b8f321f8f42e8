/*
 * Holds app-wide constants and picks environment-dependent values by comparing
 * BuildConfig.ENVIRONMENT with three private environment codes. The push key, the environment
 * checks and the tracking environment name all depend on that one build value. getApiUrl lets a
 * system property replace the built-in API base. The class has a private constructor and an
 * eagerly created single instance, but every method shown is static.
 */
package com.SolsaLia;

public class Constants {

    private static final int ENVIRONMENT_PRODUCTION = 0;
    private static final int ENVIRONMENT_STAGING = 1;
    private static final int ENVIRONMENT_DEVELOPMENT = 2;
    private static final String PUSHER_KEY_PRODUCTION = "PUSHER_KEY_PRODUCTION_PLACEHOLDER";
    private static final String PUSHER_KEY_STAGING = "PUSHER_KEY_STAGING_PLACEHOLDER";
    private static final String PUSHER_KEY_DEVELOPMENT = "PUSHER_KEY_STAGING_PLACEHOLDER";
    public static final String PACKAGE_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_FBMESSENGER = "com.facebook.orca";
    public static final int IMAGE_ROUNDED_CORNER_DP = 10;
    public static final int APPSEE_SESSION_TIMEOUT = 15000; // 15 seconds

    public static final Long NOTIFICATION_THROTTLE = 2000L; // 2 seconds


    /**
     * Created when the class is initialised; getInstance always returns this same object.
     */
    private static Constants instance = new Constants();

    // Restrict the constructor from being instantiated
    private Constants() {
    }

    public static Constants getInstance() {
        return instance;
    }

    public static String getPusherKey() {
        // An ENVIRONMENT value outside 0 to 2 falls to the default branch and gets the production
        // key, just as 0 does.
        switch (BuildConfig.ENVIRONMENT) {
            case ENVIRONMENT_PRODUCTION:
                return PUSHER_KEY_PRODUCTION;
            case ENVIRONMENT_STAGING:
                return PUSHER_KEY_STAGING;
            case ENVIRONMENT_DEVELOPMENT:
                return PUSHER_KEY_DEVELOPMENT;
            default:
                return PUSHER_KEY_PRODUCTION;
        }
    }

    public static boolean isProduction() {
        return BuildConfig.ENVIRONMENT == ENVIRONMENT_PRODUCTION;
    }

    public static boolean isStaging() {
        return BuildConfig.ENVIRONMENT == ENVIRONMENT_STAGING;
    }

    public static boolean isDev() {
        return BuildConfig.ENVIRONMENT == ENVIRONMENT_DEVELOPMENT;
    }

    public static boolean useSIP() {
        return isProduction() ? false : false;
    }

    public static String getApiUrl() {
        // The solsalia.api.url system property (such as http://127.0.0.1:PORT) points the app at another server.
        return System.getProperty("solsalia.api.url", BuildConfig.API_URL);
    }

    public static String getAdjustEnvironment() {
        // Every environment other than production, including staging and development, maps to
        // "sandbox".
        return isProduction() ? "production" : "sandbox";
    }

}
