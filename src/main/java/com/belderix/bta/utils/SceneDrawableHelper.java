/*
 * Recolours drawables with AndroidX DrawableCompat tints, using either one colour or a
 * ColorStateList. Each public method first gets a tintable instance from getCanTintDrawable,
 * applies the tint to it and returns it, so callers must use the returned drawable rather than the
 * one they passed in.
 */
package com.belderix.bta.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

public class SceneDrawableHelper {

    /**
     * 使用DrawableCompat对图片进行重新着色
     */
    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        final Drawable tintDrawable = getCanTintDrawable(drawable);
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    /**
     * 使用DrawableCompat对图片进行重新着色
     */
    public static Drawable tintListDrawable(Drawable drawable,
                                            @ColorInt int defaultColor) {
        // Wraps the single colour in a ColorStateList, so every view state gets the same tint.
        return tintListDrawable(drawable, ColorStateList.valueOf(defaultColor));
    }

    /**
     * 使用DrawableCompat对图片进行重新着色
     */
    public static Drawable tintListDrawable(Drawable drawable,
                                            ColorStateList colors) {
        final Drawable tintDrawable = getCanTintDrawable(drawable);
        DrawableCompat.setTintList(tintDrawable, colors);
        return tintDrawable;
    }

    private static Drawable getCanTintDrawable(Drawable drawable) {
        Drawable tintDrawable;
        // When a constant state exists, newDrawable gives a separate instance, and mutate keeps
        // the tint from reaching other drawables that share that state. Without a constant state,
        // the input itself is wrapped and tinted.
        final Drawable.ConstantState state = drawable.getConstantState();
        if (state != null) {
            tintDrawable = state.newDrawable();
        } else {
            tintDrawable = drawable;
        }
        tintDrawable = DrawableCompat.wrap(tintDrawable).mutate();
        return tintDrawable;

    }

}
