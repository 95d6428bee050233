/*
 * Formats a byte array as uppercase two-digit hex values, each followed by a space.
 */
package com.realsil.sdk.core.usb.connector.util;

import java.util.Locale;

public final class ByteUtil {
    public ByteUtil() {

    }

    public static String convertHexString(byte[] data) {
        // Null or empty input returns null rather than an empty string.
        if (data != null && data.length != 0) {
            StringBuilder result = new StringBuilder();

            byte[] bytes = data;
            int length = data.length;

            for (int i = 0; i < length; ++i) {
                byte b = bytes[i];
                // A byte of -1 formats as "ff", then becomes "FF ", so the result ends with a
                // space.
                result.append(String.format(Locale.getDefault(), "%02x", b).toUpperCase()).append(" ");
            }

            return result.toString();
        } else {
            return null;
        }
    }
}
