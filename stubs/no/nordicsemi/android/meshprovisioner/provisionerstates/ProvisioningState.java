/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.provisionerstates)
 * ProvisioningState: the provisioning steps reported to MeshProvisioningStatusCallbacks.
 */
package no.nordicsemi.android.meshprovisioner.provisionerstates;

public abstract class ProvisioningState {
    public enum States {
        PROVISIONING_INVITE,
        PROVISIONING_CAPABILITIES,
        PROVISIONING_COMPLETE,
        PROVISIONING_FAILED
    }
}
