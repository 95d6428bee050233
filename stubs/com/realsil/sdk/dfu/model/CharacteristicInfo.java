/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) CharacteristicInfo: a debug
 * characteristic read from the device.
 */
package com.realsil.sdk.dfu.model;

public class CharacteristicInfo {
    public int key;
    public byte[] value;
}
