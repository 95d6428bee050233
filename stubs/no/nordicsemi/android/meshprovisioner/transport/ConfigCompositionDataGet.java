/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport)
 * ConfigCompositionDataGet: asks a node for composition data page 0.
 */
package no.nordicsemi.android.meshprovisioner.transport;

public class ConfigCompositionDataGet extends MeshMessage {
    public ConfigCompositionDataGet() {
        mParameters = new byte[]{0};
    }

    @Override
    public int getOpCode() {
        return 0x8008;
    }
}
