package com.zs.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zs.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fp_released";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "1.3.56";
}
