/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport) ConfigAppKeyDelete:
 * removes an application key from a node.
 */
package no.nordicsemi.android.meshprovisioner.transport;

import no.nordicsemi.android.meshprovisioner.ApplicationKey;
import no.nordicsemi.android.meshprovisioner.NetworkKey;

public class ConfigAppKeyDelete extends MeshMessage {
    private final NetworkKey networkKey;
    private final ApplicationKey appKey;

    public ConfigAppKeyDelete(NetworkKey networkKey, ApplicationKey appKey) {
        this.networkKey = networkKey;
        this.appKey = appKey;
    }

    @Override
    public int getOpCode() {
        return 0x8000;
    }

    public ApplicationKey getAppKey() {
        return appKey;
    }
}
