/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) UnprovisionedBeacon: beacon
 * type byte, 16-byte device UUID, 2-byte OOB information, optional URI hash.
 */
package no.nordicsemi.android.meshprovisioner;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UnprovisionedBeacon extends MeshBeacon {
    private final UUID uuid;

    public UnprovisionedBeacon(byte[] beaconData) {
        super(beaconData);
        if (beaconData == null || beaconData.length < 19) {
            throw new IllegalArgumentException("Invalid unprovisioned beacon data");
        }
        ByteBuffer buffer = ByteBuffer.wrap(beaconData, 1, 16);
        uuid = new UUID(buffer.getLong(), buffer.getLong());
    }

    public UUID getUuid() {
        return uuid;
    }
}
