package com.raldanix.kingscars;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.raldanix.itraveltaxi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "victoria";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final Integer clientid = 4881;
  public static final String facebook_app_id = "";
  public static final String pp_live_client_id = "";
  public static final String pp_sandbox_client_id = "";
}
