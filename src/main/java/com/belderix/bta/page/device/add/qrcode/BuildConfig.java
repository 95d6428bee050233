package com.belderix.bta.page.device.add.qrcode;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.belderix.bta.page.device.add.qrcode";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100000;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from build type: release
  public static final boolean buildRelease = true;
  public static final String ADD_SDK_VERSION = "1.0.0";
}
