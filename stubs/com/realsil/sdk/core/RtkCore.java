/*
 * Stand-in for the Realtek Bluetooth SDK core (com.realsil.sdk.core) RtkCore: the SDK-wide debug
 * switch.
 */
package com.realsil.sdk.core;

public class RtkCore {
    public static boolean DEBUG = true;
}
