/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.image) BinFactory: loads a firmware file as
 * one image spanning the whole file (no Realtek header parsing).
 */
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;

import java.io.File;
import java.util.ArrayList;

public class BinFactory {
    public static BinInfo loadImageBinInfo(LoadParams params) throws DfuException {
        File file = params.filePath == null ? null : new File(params.filePath);
        if (file == null || !file.isFile()) {
            throw new DfuException("file not found: " + params.filePath, 4097);
        }
        BinInfo info = new BinInfo();
        info.fileName = file.getName();
        info.fileSize = file.length();
        info.icType = params.otaDeviceInfo != null ? params.otaDeviceInfo.icType : 0;
        BaseBinInputStream stream = new BaseBinInputStream();
        stream.imageSize = (int) file.length();
        stream.otaVersion = params.otaDeviceInfo != null ? params.otaDeviceInfo.otaVersion : 0;
        info.mBinInputStreams = new ArrayList<>();
        info.mBinInputStreams.add(stream);
        info.supportBinInputStreams = new ArrayList<>(info.mBinInputStreams);
        info.subFileInfos = new ArrayList<>();
        return info;
    }
}
