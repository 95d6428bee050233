/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) AllocatedUnicastRange: a
 * provisioner's unicast address range.
 */
package no.nordicsemi.android.meshprovisioner;

public class AllocatedUnicastRange {
    private final int lowAddress;
    private final int highAddress;

    public AllocatedUnicastRange(int lowAddress, int highAddress) {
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
