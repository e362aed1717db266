package com.velsania.wikibit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velsania.wikibit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "perfect_googleplay";
  public static final String VERSION_NAME = "1.8.4";
  public static final int VERSION_CODE = 186;
  public static final String wxappid="YOUR_WECHAT_APP_ID";
}
