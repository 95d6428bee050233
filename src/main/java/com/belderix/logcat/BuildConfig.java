package com.belderix.logcat;

/**
 * Build facts of the log catcher module.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.belderix.logcat";
}
