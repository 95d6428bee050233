/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.image) ImageValidateManager: every loaded
 * image counts as valid (0).
 */
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public class ImageValidateManager {
    public static int check(OtaDeviceInfo otaDeviceInfo, BinInfo binInfo) {
        return binInfo == null ? 1 : 0;
    }
}
