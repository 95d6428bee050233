/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) ImageVersionInfo: an image version
 * reported by the device.
 */
package com.realsil.sdk.dfu.model;

public class ImageVersionInfo {
    public int bitNumber;
    public int indication;
    public int version;
    public int sectionSize;
}
