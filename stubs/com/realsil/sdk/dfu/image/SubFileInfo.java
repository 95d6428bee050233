/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.image) SubFileInfo: one image inside a pack
 * file. Pack files are not parsed here, so it has no stream.
 */
package com.realsil.sdk.dfu.image;

import android.content.Context;

public class SubFileInfo {
    public int icType;
    public int binId;
    public int bitNumber;
    public int size;
    public int version;
    public int fileLocation;

    public BaseBinInputStream getBinInputStream(int icType) {
        return null;
    }

    public BaseBinInputStream getAssetsBinInputStream(Context context, int icType) {
        return null;
    }
}
