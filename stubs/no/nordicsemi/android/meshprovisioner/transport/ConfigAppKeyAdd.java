/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport) ConfigAppKeyAdd: adds
 * an application key (bound to a network key) to a node.
 */
package no.nordicsemi.android.meshprovisioner.transport;

import no.nordicsemi.android.meshprovisioner.ApplicationKey;
import no.nordicsemi.android.meshprovisioner.NetworkKey;

public class ConfigAppKeyAdd extends MeshMessage {
    private final NetworkKey networkKey;
    private final ApplicationKey appKey;

    public ConfigAppKeyAdd(NetworkKey networkKey, ApplicationKey appKey) {
        this.networkKey = networkKey;
        this.appKey = appKey;
    }

    @Override
    public int getOpCode() {
        return 0x00;
    }

    public ApplicationKey getAppKey() {
        return appKey;
    }
}
