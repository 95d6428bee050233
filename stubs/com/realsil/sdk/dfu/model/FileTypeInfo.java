/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu.model) FileTypeInfo: a selectable image type.
 */
package com.realsil.sdk.dfu.model;

public class FileTypeInfo {
    public String name;
    public int bitNumber;
    public boolean isSelected;
}
