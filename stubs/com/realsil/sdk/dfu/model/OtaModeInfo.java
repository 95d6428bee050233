/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) OtaModeInfo: a DFU work mode.
 */
package com.realsil.sdk.dfu.model;

public class OtaModeInfo {
    public int workmode;
}
