/*
 * Wraps a drawable with DrawableCompat, tints it, and returns the wrapped drawable, which callers
 * should use instead of the argument.
 */
package com.belderix.bta;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class IlopCommon {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }
}
