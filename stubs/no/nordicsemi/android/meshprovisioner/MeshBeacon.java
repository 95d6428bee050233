/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) MeshBeacon: the raw mesh beacon
 * advertised by a device.
 */
package no.nordicsemi.android.meshprovisioner;

public abstract class MeshBeacon {
    protected final byte[] beaconData;

    protected MeshBeacon(byte[] beaconData) {
        this.beaconData = beaconData;
    }

    public byte[] getBeaconData() {
        return beaconData;
    }
}
