/*
 * Draws a bitmap recoloured by a tint whose alpha also sets the drawable's opacity. The
 * constructors and setTint store the tint. setTint also drops the paint's colour filter, because
 * draw builds a new filter only when none is set.
 */
package com.belderix.bta.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable tinted with a color.
 */
public final class TintedBitmapDrawable extends BitmapDrawable {
    private int tint;
    private int alpha;

    public TintedBitmapDrawable(final Resources resources, final Bitmap bitmap, final int tint) {
        super(resources, bitmap);
        this.tint = tint;
        alpha = Color.alpha(tint);
    }

    public TintedBitmapDrawable(final Resources resources, final int resource, final int tint) {
        super(resources, BitmapFactory.decodeResource(resources, resource));
        this.tint = tint;
        this.alpha = Color.alpha(tint);
    }


    @Override
    public void setTint(final int tint) {
        this.tint = tint;
        this.alpha = Color.alpha(tint);
        getPaint().setColorFilter(null);
    }

    @Override
    public void draw(final Canvas canvas) {
        final Paint paint = getPaint();
        if (paint.getColorFilter() == null) {
            // The RGB channels are multiplied by the tint and nothing is added; for example, a
            // tint of 0xFF808080 roughly halves each channel.
            paint.setColorFilter(new LightingColorFilter(tint, 0));
            paint.setAlpha(alpha);
        }
        super.draw(canvas);
    }
}
