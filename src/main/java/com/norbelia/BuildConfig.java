package com.norbelia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "it.evrinex.android.rainews";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gmsNoProxy";
  public static final int VERSION_CODE = 1804030108;
  public static final String VERSION_NAME = "4.3.1";
  public static final boolean IS_HERMES_ENABLED = Boolean.parseBoolean("true");
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String FLAVOR_proxy = "noProxy";
  public static final String FLAVOR_services = "gms";
}
