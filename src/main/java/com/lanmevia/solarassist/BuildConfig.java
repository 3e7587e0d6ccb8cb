package com.lanmevia.solarassist;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanmevia.solarassist";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "user_zh";
  public static final int VERSION_CODE = 290;
  public static final String VERSION_NAME = "2.2.14(User)";
  // Fields from product flavor: user_zh
  public static final String PRODUCT_FLAVOR = "user_zh";
  public static final int LOCAL_VERSION = 1;
}
