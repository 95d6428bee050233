package com.aliyun.iot.aep.sdk.login.oa.ui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.aliyun.iot.aep.sdk.login.oa.ui";
  public static final String BUILD_TYPE = "release";
  // Fields from the variant
  public static final String JENKINS_CI_USERNAME = "";
  public static final String JENKINS_CI_PASSWORD = "";
  public static final boolean buildRelease = true;

  public static final String VERSION_NAME = "1.0.0";
  public static final int VERSION_CODE = 100000;
}
