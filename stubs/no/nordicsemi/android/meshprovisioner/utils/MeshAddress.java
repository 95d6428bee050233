/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.utils) MeshAddress: address text.
 */
package no.nordicsemi.android.meshprovisioner.utils;

import java.util.Locale;

public class MeshAddress {
    /** Four uppercase hex digits, with "0x" in front when add0x is set. */
    public static String formatAddress(int address, boolean add0x) {
        String hex = String.format(Locale.US, "%04X", address & 0xFFFF);
        return add0x ? "0x" + hex : hex;
    }
}
