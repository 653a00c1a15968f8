package com.obdano.multiscreenHelper;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean ENABLE_LOG = true;
  public static final String APPLICATION_ID = "com.obdano.multiscreenHelper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "other";
  public static final int VERSION_CODE = 72593;
  public static final String VERSION_NAME = "2.4.72593";
}
