/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.provisionerstates)
 * UnprovisionedMeshNode: a device being provisioned.
 */
package no.nordicsemi.android.meshprovisioner.provisionerstates;

import java.util.UUID;

/**
 * Keeps only the device UUID, a name and the capabilities, whereas the library's class also
 * carries the keys and data of the provisioning exchange.
 */
public class UnprovisionedMeshNode {
    private final UUID deviceUuid;
    private String nodeName;
    private ProvisioningCapabilities provisioningCapabilities;

    public UnprovisionedMeshNode(UUID deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public ProvisioningCapabilities getProvisioningCapabilities() {
        return provisioningCapabilities;
    }

    public void setProvisioningCapabilities(ProvisioningCapabilities capabilities) {
        this.provisioningCapabilities = capabilities;
    }
}
