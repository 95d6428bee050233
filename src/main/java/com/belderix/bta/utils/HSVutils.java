/*
 * Converts colours between Android ARGB ints and a compact hex HSV form, and offers small
 * hex-string helpers. In that form the hue is in degrees, and saturation and value are 0–100
 * percentages, each written as hex bytes. toHSVHexSanOpcoder and HEXtoColor are the two directions
 * of this encoding. hexToInt relies on isHex to check its input before parsing.
 */
package com.belderix.bta.utils;

import android.graphics.Color;

import com.aliyun.iot.ble.util.Log;

import java.math.BigInteger;

import qk.sdk.mesh.meshsdk.util.ByteUtil;

public class HSVutils {

    /**
     * int 的color值转换成hsv的色盘的16进制
     *
     * @param type color
     */
    public static String toHSVHexSanOpcoder(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        //hsv色盘要求h是0~360，s和v这里统一转为0~100
        float h = hsv[0];
        int s = Math.round(hsv[1] * 100);
        int v = Math.round(hsv[2] * 100);
        // The short cast truncates the hue rather than rounding it, so 359.7 becomes 359.
        String shex1 = ByteUtil.bytesToHexString(ByteUtil.shortToByte((short) h));
        // After rounding, saturation and value lie in 0..100, so each one fits a single byte.
        String shex2 = ByteUtil.bytesToHexString(ByteUtil.int2Bytes(s, 1));
        String shex3 = ByteUtil.bytesToHexString(ByteUtil.int2Bytes(v, 1));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(shex1).append(shex2).append(shex3);
        Log.d("=====toHSVHex", stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * 8位16进制转化成int的色块
     * !!!!注意传入的8位shex16处理:
     * a:h是反的,
     * b:h-b低频-高频, s-b实际-实际, v-b实际-实际(例如16进制[\"0x0010\", \"0x64\", \"0x64\"] -> 代入成-> [0010 64 64])
     * 预先把h反一下形成[0100] + [64] + [64]
     *
     * @param shex 最终传下去的8位16进制
     * @return
     */
    public static int HEXtoColor(String shex) {
        // 免0 8位防0.
        int paddedLength = 8;
        // Strings shorter than 8 characters get leading zeros, so "64" becomes "00000064": hue 0,
        // saturation 0 and value 100, which is white. Characters past the eighth are ignored.
        int len = shex.length();
        if (shex.length() < 8) {
            for (int i = 0; i < (paddedLength - len); i++) {
                shex = "0" + shex;
            }
        }
        Log.d("=====HEXtoColor", shex.toString());
        float[] hsv = new float[3];
        // 1.截取 hex => shex1 h + shex1 s + shex1 v
        String shex1 = shex.substring(0, 4);
        String hueFirstByte = shex1.substring(0, 2);
        String hueSecondByte = shex1.substring(2, 4);
        // The two hue bytes are swapped before parsing, so "0100" becomes "0001", a hue of 1
        // degree.
        shex1 = hueSecondByte + hueFirstByte;
        String shex2 = shex.substring(4, 6);
        String shex3 = shex.substring(6, 8);

        //2.解析16进制   注意为什么要除100: hsv每项是0~1的数
        hsv[0] = Integer.valueOf(shex1.trim(), 16);
        // Saturation and value arrive as percentages, so 0x64 = 100 becomes 1.0.
        hsv[1] = (float) Integer.valueOf(shex2.trim(), 16) / 100;
        hsv[2] = (float) Integer.valueOf(shex3.trim(), 16) / 100;
        return Color.HSVToColor(hsv);
    }

    /**
     * The result is unsigned, lowercase and unpadded: 255 gives "ff" and -1 gives "ffffffff".
     */
    public static String intToHex(int o) {
        return Integer.toHexString(o);
    }

    public static int hexToInt(String o) {
        if (isHex(o)) {
            //isHex接受0x/0X前缀，BigInteger不接受，这里去掉前缀
            String digits = o.length() > 2 && (o.startsWith("0x") || o.startsWith("0X")) ? o.substring(2) : o;
            // The empty string passes isHex, because its loop never runs, so it is caught here.
            if (digits.isEmpty()) {
                return -1;
            }
            // intValue keeps only the low 32 bits. So "0x1F" gives 31, while "ffffffff" gives -1,
            // the same value as the failure result.
            return new BigInteger(digits, 16).intValue();
        } else {
            return -1;
        }
    }

    public static String subPoint(String o) {
        // Cuts at the first dot, so "12.5" gives "12" and ".5" gives "". String.valueOf turns a
        // null argument into "null".
        String result = String.valueOf(o);
        if (result.contains(".")) {
            result = result.substring(0, result.indexOf("."));
        }
        return result;
    }

    //判断该数据是否是十六进制的数
    public static boolean isHex(String hexString) {
        int index = 0;
        // The prefix is recognised only in strings longer than two characters, so "0x" alone fails
        // at 'x'.
        if (hexString.length() > 2) {
            //如果是以0x或者0X开头的数据最起码以XX,也就是2个字节长度
            if (hexString.charAt(0) == '0'
                    && (hexString.charAt(1) == 'X' || hexString.charAt(1) == 'x')) {
                index = 2;
            }
        }
        for (; index < hexString.length(); index++) {
            char c = hexString.charAt(index);
            //判断0-9
            if (c >= '0' && c <= '9') {
                continue;
            }
            //判断A-F
            if (c >= 'A' && c <= 'F') {
                continue;
            }
            //判断a-f
            if (c >= 'a' && c <= 'f') {
                continue;
            }

            return false;
        }
        return true;
    }

}
