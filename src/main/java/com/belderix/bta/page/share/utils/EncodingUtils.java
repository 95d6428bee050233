/*
 * Turns a text string into a QR code bitmap and can overlay a logo on its centre. createQRCode
 * encodes the text as UTF-8 with error-correction level H and copies the resulting bit matrix into
 * a black-and-white ARGB pixel array. It then hands the bitmap to addLogo when a logo is given.
 * Null or empty text, or any failure, gives null rather than an exception.
 */
package com.belderix.bta.page.share.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class EncodingUtils {

    /**
     * 二维码生成
     * @param str 二维码内容
     * @param width 二维码的宽
     * @param height 二维码的高
     * @param logoBitmap logo图片
     */
    public static  Bitmap createQRCode(String str, int width, int height, Bitmap logoBitmap) {
        try {
            if (str == null || "".equals(str)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hst = new HashMap<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest QR error-correction level, so the code can still be read when
            // part of it is covered, as the centre is by the logo.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 生成二维矩阵
            BitMatrix martix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE,
                    width, height, hst);
            // 二维矩阵转为一维像素数组
            int[] pixels = new int[width * height];
            // Fills the array row by row: cell (x, y) goes to index y * width + x, which matches
            // the stride of width passed to setPixels below.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (martix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;

                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if(logoBitmap != null){
                // addLogo draws onto a new bitmap and returns that, so the reference is replaced;
                // if drawing fails it returns null, and so does this method.
                bitmap = addLogo(bitmap,logoBitmap);
            }
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 该方法是给二维码中间添加logo
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        // The logo is scaled so its width is one fifth of the code's width; a 500 px code and a
        // 200 px logo give 500 / 5 / 200 = 0.5, so the logo ends up 100 px wide.
        float scaleSize = 1.0f;
        //logo大小为二维码整体大小的1/5
        scaleSize = srcWidth *1.0f/5/logoWidth;

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            //注意：缩放代码一定要放在drawBitmap后面，否则src大小不会发生变化
            canvas.scale(scaleSize, scaleSize, srcWidth/2, srcHeight/2);

            // The logo is placed centred in unscaled coordinates, so it stays centred once the
            // scale about the centre applies: in the example it would span 150 to 350 px and ends
            // up at 200 to 300 px.
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }
}
