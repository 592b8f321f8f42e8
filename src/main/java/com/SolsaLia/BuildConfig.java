package com.SolsaLia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.SolsaLia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 108;
  public static final String VERSION_NAME = "5.4.8";
  public static final int ENVIRONMENT = 0;
  public static final String API_URL = "https://api.sample-vendor.example";
  public static final String ENVIRONMENT_TEXT = "";
}
