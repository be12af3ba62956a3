package com.jalrorix.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrorix.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.1.0";
  public static final String CHANNEL = "dangbei";
  public static final String ENV = "tv.example";
  public static final String HTTPDNS_ACCOUNT_ID = "YOUR_HTTPDNS_ACCOUNT_ID";
}
