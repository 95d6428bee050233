/*
 * Stand-in for the Realtek SDK core (com.realsil.sdk.core.bluetooth) GlobalGatt: whether GATT is
 * closed after an error.
 */
package com.realsil.sdk.core.bluetooth;

public class GlobalGatt {
    public static boolean CLOSE_GATT_ENABLED = true;
}
