/*
 * Stand-in for the Realtek support library (com.realsil.sdk.support) RtkSupport: SDK start-up (debug
 * switch, the context used for toasts, and the support settings RtkSettings).
 */
package com.realsil.sdk.support;

import android.content.Context;

import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.core.utility.DialogUtils;

public class RtkSupport {
    public static void initialize(Context context, boolean debug) {
        RtkCore.DEBUG = debug;
        DialogUtils.getInstance().initialize(context);
        com.realsil.sdk.support.settings.RtkSettings.initialize(context);
    }
}
