/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) DfuProgressInfo: transfer progress.
 */
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {
    public int progress;

    @Override
    public String toString() {
        return "DfuProgressInfo{progress=" + progress + "}";
    }
}
