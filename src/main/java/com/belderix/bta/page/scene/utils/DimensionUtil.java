package com.belderix.bta.page.scene.utils;

import android.content.res.Resources;

/**
 * dp to pixels with the screen's density.
 */
public class DimensionUtil {

    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
