/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) NetworkKey: a network key with
 * its index; isCurrent marks the app's current network (a field of the app's fork).
 */
package no.nordicsemi.android.meshprovisioner;

public class NetworkKey {
    private final int keyIndex;
    private byte[] key;
    private int isCurrent;

    public NetworkKey(int keyIndex, byte[] key) {
        this.keyIndex = keyIndex;
        this.key = key;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }
}
