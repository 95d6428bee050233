/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport)
 * ConfigCompositionDataStatus: a node's composition data.
 */
package no.nordicsemi.android.meshprovisioner.transport;

public class ConfigCompositionDataStatus extends MeshMessage {
    public ConfigCompositionDataStatus(int src, int dst, byte[] parameters) {
        this.src = src;
        this.dst = dst;
        this.mParameters = parameters;
    }

    @Override
    public int getOpCode() {
        return 0x02;
    }
}
