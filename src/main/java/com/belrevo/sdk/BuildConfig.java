package com.belrevo.sdk;

import java.util.Date;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.belrevo.sdk";

  @Deprecated
  public static final String APPLICATION_ID = "com.belrevo.sdk";

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String AppVersion = "1.0.1";
  public static final java.util.Date BUILD_TIME = new java.util.Date(1572251149736L);
}
