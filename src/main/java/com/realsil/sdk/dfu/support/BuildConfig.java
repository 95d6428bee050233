package com.realsil.sdk.dfu.support;

public final class BuildConfig {
    /** @deprecated */
    @Deprecated
    public static final String APPLICATION_ID = "com.realsil.sdk.dfu.support";
    public static final String ARTIFACT_ID = "rtk-dfu-support";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String GROUP_ID = "com.realsil.sdk";
    public static final String LIBRARY_PACKAGE_NAME = "com.realsil.sdk.dfu.support";
    public static final int VERSION_CODE = 83;
    public static final String VERSION_NAME = "1.1.7";
}
