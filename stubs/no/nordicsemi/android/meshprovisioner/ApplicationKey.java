/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) ApplicationKey: an application
 * key with its index and the index of the network key it is bound to.
 */
package no.nordicsemi.android.meshprovisioner;

public class ApplicationKey {
    private final int keyIndex;
    private final byte[] key;
    private int boundNetKeyIndex;

    public ApplicationKey(int keyIndex, byte[] key) {
        this.keyIndex = keyIndex;
        this.key = key;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public byte[] getKey() {
        return key;
    }

    public int getBoundNetKeyIndex() {
        return boundNetKeyIndex;
    }

    public void setBoundNetKeyIndex(int boundNetKeyIndex) {
        this.boundNetKeyIndex = boundNetKeyIndex;
    }
}
