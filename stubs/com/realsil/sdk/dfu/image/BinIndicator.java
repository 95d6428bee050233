/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.image) BinIndicator: image-type names.
 */
package com.realsil.sdk.dfu.image;

import java.util.Locale;

public class BinIndicator {
    public static String parseBitNumber(int icType, int bitNumber) {
        return "Image " + (bitNumber & 0x0F);
    }

    public static String parseSubBinId(int icType, int binId) {
        return String.format(Locale.US, "Image 0x%04X", binId);
    }
}
