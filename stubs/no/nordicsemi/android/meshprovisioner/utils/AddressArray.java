/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.utils) AddressArray: a 16-bit
 * address as two bytes, high byte first.
 */
package no.nordicsemi.android.meshprovisioner.utils;

public class AddressArray {
    private final byte[] address;

    public AddressArray(byte b1, byte b2) {
        address = new byte[]{b1, b2};
    }

    public byte[] getAddress() {
        return address;
    }
}
