/*
 * Passes its arguments unchanged to the same-named method of
 * com.belderix.bta.utils.PluginUnitUtils.
 */
package com.belderix.bta.page.scene.utils;

import android.app.Activity;
import android.os.Bundle;

public class PluginUnitUtils
{
    public static void OpenPluginUnit(Activity activity, String unitName, int requestCode,Bundle bundle){
        com.belderix.bta.utils.PluginUnitUtils.OpenPluginUnit(activity, unitName, requestCode, bundle);
    }
}
