/*
 * Shows a scene icon in an ImageView, either from a bundled drawable tinted on the device or by
 * loading the icon string with Glide. The urls, iconIDs and iconSIDs arrays are parallel by
 * position, so the index where a url matches picks the drawable. The inColors array holds hex
 * colours without a leading '#'. The two load methods run the same lookup and differ only in which
 * drawable array they read. The two find methods return positions in urls and inColors, or -1 when
 * there is no match.
 */
package com.belderix.bta.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belderix.bta.component.R;

public class SceneIconLoadUtils {

    /**
     * Position i here corresponds to position i of iconIDs and iconSIDs. All three hold 15
     * entries, so a position found here indexes straight into the others.
     */
    public static String[] urls = new String[]
            {
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_1.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_2.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_3.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_4.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_5.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_6.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_7.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_8.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_9.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_10.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_11.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_12.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_13.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_14.png",
                    "http://gaic.alicdn.com/ztms/cloud-intelligence-icons/icons/scene_img_choice_icon_15.png"
            };
    /**
     * Bundled drawables read by loadSceneIcon, in the same order as urls.
     */
    public static int[] iconIDs = new int[]
            {
                    R.drawable.scene_img_choice_icon_1,
                    R.drawable.scene_img_choice_icon_2,
                    R.drawable.scene_img_choice_icon_3,
                    R.drawable.scene_img_choice_icon_4,
                    R.drawable.scene_img_choice_icon_5,
                    R.drawable.scene_img_choice_icon_6,
                    R.drawable.scene_img_choice_icon_7,
                    R.drawable.scene_img_choice_icon_8,
                    R.drawable.scene_img_choice_icon_9,
                    R.drawable.scene_img_choice_icon_10,
                    R.drawable.scene_img_choice_icon_11,
                    R.drawable.scene_img_choice_icon_12,
                    R.drawable.scene_img_choice_icon_13,
                    R.drawable.scene_img_choice_icon_14,
                    R.drawable.scene_img_choice_icon_15,
            };

    /**
     * Bundled drawables read by loadSceneIconS, in the same order as urls.
     */
    public static int[] iconSIDs = new int[]
            {
                    R.drawable.scene_img_choice_icon_1_s,
                    R.drawable.scene_img_choice_icon_2_s,
                    R.drawable.scene_img_choice_icon_3_s,
                    R.drawable.scene_img_choice_icon_4_s,
                    R.drawable.scene_img_choice_icon_5_s,
                    R.drawable.scene_img_choice_icon_6_s,
                    R.drawable.scene_img_choice_icon_7_s,
                    R.drawable.scene_img_choice_icon_8_s,
                    R.drawable.scene_img_choice_icon_9_s,
                    R.drawable.scene_img_choice_icon_10_s,
                    R.drawable.scene_img_choice_icon_11_s,
                    R.drawable.scene_img_choice_icon_12_s,
                    R.drawable.scene_img_choice_icon_13_s,
                    R.drawable.scene_img_choice_icon_14_s,
                    R.drawable.scene_img_choice_icon_15_s,
            };

    /**
     * Ten colours stored as six hex digits with no '#'. The load methods add '#' to each entry
     * before comparing, while findColorInLocalIndex strips '#' from its input instead.
     */
    public static String[] inColors = new String[]
            {
                    "FF454F",
                    "FF7200",
                    "FFBA00",
                    "56DD1F",
                    "03D0C4",
                    "19BBFF",
                    "4387FF",
                    "A86AFB",
                    "738DE1",
                    "8C98B1"
            };

    /**
     * Tints a local drawable only when color is non-empty, icon equals one of urls, and color
     * equals '#' plus an inColors entry, case included. Any other combination falls back to Glide,
     * which shows the no-icon drawable both while loading and on error. Example: icon equal to
     * urls[2] with color "#FFBA00" gives index 2 and colorIndex 2, so iconIDs[2] is tinted with
     * that colour. The same icon with "#ffba00" fails the comparison and goes to Glide.
     */
    public static final void loadSceneIcon(Context context, ImageView img, String icon, String color) {
        if (!TextUtils.isEmpty(color)) {
            boolean isIcon = false;
            int index = 0;
            boolean isColor = false;
            int colorIndex = 0;
            // index stays 0 unless isIcon becomes true, so the colour search and the tint branch
            // run only after a real url match.
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].equals(icon)) {
                    isIcon = true;
                    index = i;
                    break;
                }
            }
            if (isIcon) {
                for (int j = 0; j < inColors.length; j++) {
                    if (color.equals("#" + inColors[j])) {
                        isColor = true;
                        colorIndex = j;
                        break;
                    }
                }
            }
            if (isColor && isIcon) {
                final int res = iconIDs[index];
                final String colorIcon = inColors[colorIndex];
                final Drawable drawable = ContextCompat.getDrawable(context, res);
                // The colour is parsed from the matched inColors entry, not from color, though the
                // two are equal after a match.
                Drawable tintDrawable = SceneDrawableHelper.tintDrawable(drawable,
                        Color.parseColor("#" + colorIcon));
                img.setImageDrawable(tintDrawable);
                return;
            } else {
                // Here icon is passed on unchanged, even when null, unlike the branch below, which
                // turns null into an empty string.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.scene_no_icon_img).error(R.drawable.scene_no_icon_img);
                Glide.with(context).load(icon)
                        .apply(options)
                        .into(img);
            }

        } else {
            // Only this branch replaces a null icon with an empty string before handing it to
            // Glide.
            if (icon == null) {
                icon = "";
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.scene_no_icon_img).error(R.drawable.scene_no_icon_img);
            Glide.with(context)
                    .load(icon)
                    .apply(options)
                    .into(img);
        }
    }

    /**
     * Runs the same lookup as loadSceneIcon, but a match takes its drawable from iconSIDs, so any
     * change to the matching rules must be made in both methods.
     */
    public static final void loadSceneIconS(Context context, ImageView img, String icon, String color) {
        if (!TextUtils.isEmpty(color)) {
            boolean isIcon = false;
            int index = 0;
            boolean isColor = false;
            int colorIndex = 0;
            for (int i = 0; i < urls.length; i++) {
                if (urls[i].equals(icon)) {
                    isIcon = true;
                    index = i;
                    break;
                }
            }
            if (isIcon) {
                for (int j = 0; j < inColors.length; j++) {
                    if (color.equals("#" + inColors[j])) {
                        isColor = true;
                        colorIndex = j;
                        break;
                    }
                }
            }
            if (isColor && isIcon) {
                final int res = iconSIDs[index];
                final String colorIcon = inColors[colorIndex];
                final Drawable drawable = ContextCompat.getDrawable(context, res);
                Drawable tintDrawable = SceneDrawableHelper.tintDrawable(drawable,
                        Color.parseColor("#" + colorIcon));
                img.setImageDrawable(tintDrawable);
                return;
            } else {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.scene_no_icon_img).error(R.drawable.scene_no_icon_img);
                Glide.with(context).load(icon)
                        .apply(options)
                        .into(img);
            }

        } else {
            if (icon == null) {
                icon = "";
            }
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.scene_no_icon_img).error(R.drawable.scene_no_icon_img);
            Glide.with(context)
                    .load(icon)
                    .apply(options)
                    .into(img);
        }
    }

    /**
     * Strips every '#' before comparing, so "#4387FF" and "4387FF" both return 6. The comparison
     * is case-sensitive, and null or empty input returns -1.
     */
    public static final int findColorInLocalIndex(String color) {
        if (TextUtils.isEmpty(color)) {
            return -1;
        }
        color = color.replace("#", "");
        for (int j = 0; j < inColors.length; j++) {
            if (inColors[j].equals(color)) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Returns the first position whose entry equals url exactly, or -1. That position can then be
     * used with iconIDs or iconSIDs.
     */
    public static final int findIconUrlInLocalIndex(final String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        for (int j = 0; j < urls.length; j++) {
            if (urls[j].equals(url)) {
                return j;
            }
        }
        return -1;
    }
}
