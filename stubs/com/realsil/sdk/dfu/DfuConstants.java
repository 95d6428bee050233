/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu) DfuConstants: bank-info texts.
 */
package com.realsil.sdk.dfu;

public class DfuConstants {
    public static String parseAppBankInfo(int bank) {
        return parseBank(bank);
    }

    public static String parsePatchBankInfo(int bank) {
        return parseBank(bank);
    }

    private static String parseBank(int bank) {
        switch (bank) {
            case 0:
                return "Bank0";
            case 1:
                return "Bank1";
            default:
                return "Unknown(" + bank + ")";
        }
    }
}
