/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.image) BaseBinInputStream: one image inside
 * a firmware file (its bin id, size and OTA header version).
 */
package com.realsil.sdk.dfu.image;

public class BaseBinInputStream {
    public int binId;
    public int imageSize;
    public int otaVersion;

    public int getBinId() {
        return binId;
    }
}
