/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) AllocatedGroupRange: a
 * provisioner's group address range.
 */
package no.nordicsemi.android.meshprovisioner;

public class AllocatedGroupRange {
    private final int lowAddress;
    private final int highAddress;

    public AllocatedGroupRange(int lowAddress, int highAddress) {
        this.lowAddress = lowAddress;
        this.highAddress = highAddress;
    }

    public int getLowAddress() {
        return lowAddress;
    }

    public int getHighAddress() {
        return highAddress;
    }
}
