/*
 * Recolours icons loaded by Glide. transform draws the source onto a pooled bitmap of the same
 * size through a SRC_ATOP colour filter. equals, hashCode and updateDiskCacheKey all derive from
 * ID and color, so Glide's memory and disk caches keep each colour apart.
 */
package com.belderix.bta.page.mine.appwidget.provider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Paints the opaque parts of an icon in one colour (the scene's icon colour).
 */
public class ColorFilterTransformation extends BitmapTransformation {
    private static final String ID = "com.belderix.bta.page.mine.appwidget.provider.ColorFilterTransformation";
    private final int color;

    public ColorFilterTransformation(int color) {
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A null config falls back to ARGB_8888, which keeps an alpha channel for the transparent
        // areas.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // The result keeps the source's size; outWidth and outHeight are not used.
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP keeps each pixel's alpha and replaces its colour, so transparent pixels stay
        // transparent and opaque ones take color. A half-transparent edge, for example, becomes
        // color at half opacity.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        new Canvas(bitmap).drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorFilterTransformation && ((ColorFilterTransformation) o).color == color;
    }

    @Override
    public int hashCode() {
        // Equal colours give equal hashes, which matches equals.
        return ID.hashCode() + color * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk cache key covers the class ID and the four bytes of color, so the same icon in
        // two colours is cached as two entries.
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
    }
}
