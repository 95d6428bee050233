/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) BinInfo: a loaded firmware file.
 */
package com.realsil.sdk.dfu.model;

import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.SubFileInfo;

import java.util.List;

public class BinInfo {
    public String fileName;
    public long fileSize;
    public int icType;
    public int version;
    public boolean isPackFile;
    public List<SubFileInfo> subFileInfos;
    public List<BaseBinInputStream> mBinInputStreams;
    public List<BaseBinInputStream> supportBinInputStreams;

    @Override
    public String toString() {
        return "BinInfo{fileName=" + fileName + ", fileSize=" + fileSize + ", icType=" + icType + "}";
    }
}
