/*
 * Builds a small tinted gradient bitmap to use as a background, and tells whether the screen is
 * tall enough to count as full screen. setViewBackground picks a base color from the scene count
 * and from isAllScreenDevice, and lightens it with a white overlay. It then turns that color into
 * a left-to-right alpha gradient. The scene count and the returned bitmap are both kept in static
 * fields, and judgeModifyVague later compares new counts against the stored one.
 */
package com.belderix.bta.page.device.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.ILog;
import com.belderix.bta.page.device.R;

public class VagueBitmapUtil {
    private static final String TAG = "VagueBitmapUtil";

    /**
     * Size in pixels of the generated bitmap; both drawing passes use it, and the gradient spans
     * its full width.
     */
    private static int vagueBitmapWidth = 20;
    private static int vagueBitmaphight = 20;
    /**
     * Alpha at the left and right ends of the gradient, on the 0–255 scale of Color.argb.
     */
    private static int vagueStartAlpha = 99;
    private static int vagueStopAlpha = 255;

    private static Bitmap vagueBitmap;
    private static volatile boolean mHasCheckAllScreen;
    private static volatile boolean mIsAllScreenDevice;

    /**
     * Scene count from the latest setViewBackground call; -1 means it has not been called yet,
     * which makes judgeModifyVague return true.
     */
    private static int sceneNum = -1;

    /**
     * 设置背景
     */
    public static Bitmap setViewBackground(int alpha, int sceneNum) {
        try {
            Paint paint = new Paint();
            VagueBitmapUtil.sceneNum = sceneNum;
            int bgColor = AApplication.getInstance().getResources().getColor(R.color.device_color_NoHaveScene);
            // A scene count above zero overrides this choice below; with a zero or negative count
            // the no-scene color stays, in its full-screen variant when the screen qualifies.
            if (VagueBitmapUtil.isAllScreenDevice(AApplication.getInstance().getApplicationContext())) {
                bgColor = AApplication.getInstance().getResources().getColor(R.color.device_color_NoHaveScene_FullScreen);
            }
            if (sceneNum > 0) {
                if (VagueBitmapUtil.isAllScreenDevice(AApplication.getInstance().getApplicationContext())) {
                    bgColor = AApplication.getInstance().getResources().getColor(R.color.device_color_HaveScene_FullScreen);
                } else {
                    bgColor = AApplication.getInstance().getResources().getColor(R.color.device_color_HaveScene);
                }
            }
            vagueBitmap = Bitmap.createBitmap(vagueBitmapWidth, vagueBitmaphight, Bitmap.Config.ARGB_8888);
            paint.setColor(bgColor);

            Canvas canvas = new Canvas(vagueBitmap);
            canvas.drawRect(0, 0, vagueBitmapWidth, vagueBitmaphight, paint);

            // Paints white with the given alpha over the opaque base; e.g. a base red of 0 under
            // alpha 128 blends to about 128, so a higher alpha gives a lighter color.
            paint.setColor(Color.argb(alpha, 255, 255, 255));
            canvas.drawRect(0, 0, vagueBitmapWidth, vagueBitmaphight, paint);

            // Reads back the blended color so the gradient uses its RGB; every pixel is the same,
            // so (0,0) stands for all of them.
            int color = vagueBitmap.getPixel(0, 0);
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);

            Shader shader = new LinearGradient(0, 0, vagueBitmapWidth, 0,
                    new int[]{Color.argb(vagueStartAlpha, red, green, blue),
                            Color.argb(vagueStopAlpha, red, green, blue)}, null, Shader.TileMode.CLAMP);
            Paint shaderPaint = new Paint();
            shaderPaint.setShader(shader);

            // A fresh bitmap is needed because drawing the translucent gradient onto the first one
            // would blend it with the opaque color already there.
            vagueBitmap = Bitmap.createBitmap(vagueBitmapWidth, vagueBitmaphight, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(vagueBitmap);
            canvas2.drawRect(0, 0, vagueBitmapWidth, vagueBitmaphight, shaderPaint);
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
            return null;
        }
        return vagueBitmap;
    }

    /**
     * 判断是否要修改模糊背景
     */
    public static boolean judgeModifyVague(int number) {
        // True when the stored count and number differ in being zero versus positive, or when no
        // count is stored yet; e.g. stored 3 with number 0 gives true, stored 3 with number 5
        // gives false.
        return (number == 0 && sceneNum > 0) || (number > 0 && sceneNum == 0) || sceneNum < 0;
    }

    /**
     * 判断手机是否是全面屏
     */
    public static boolean isAllScreenDevice(Context context) {
        // The answer is computed once and cached in the two volatile flags, so later calls return
        // it without querying the display.
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        // 低于 API 21的，都不会是全面屏。。。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width;
            float height;
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            // Divides the long side by the short side so orientation does not matter; e.g.
            // 2340x1080 gives about 2.17 and qualifies, while 1920x1080 gives about 1.78 and does
            // not.
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        return mIsAllScreenDevice;
    }
}
