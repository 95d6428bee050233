/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) MeshManagerApi: owns the mesh
 * network. A new network has network key 0, application key 0 and one provisioner at address 1.
 * There is no radio here: provisioning and mesh PDUs reach no device.
 */
package no.nordicsemi.android.meshprovisioner;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import no.nordicsemi.android.meshprovisioner.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.meshprovisioner.transport.MeshMessage;

public class MeshManagerApi {
    private final MeshNetwork meshNetwork;

    public MeshManagerApi(Context context) {
        meshNetwork = new MeshNetwork(newUuid());
        meshNetwork.addNetKey(new NetworkKey(0, MeshNetwork.generateRandomKey()));
        meshNetwork.addAppKey(new ApplicationKey(0, MeshNetwork.generateRandomKey()));
        generateProvisioner();
    }

    private static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public MeshNetwork getMeshNetwork() {
        return meshNetwork;
    }

    /** Adds a provisioner (unicast 0x0001-0x7FFF, groups 0xC000-0xFEFF) and selects it. */
    public void generateProvisioner() {
        Provisioner provisioner = new Provisioner(newUuid(),
                new ArrayList<>(Collections.singletonList(new AllocatedUnicastRange(0x0001, 0x7FFF))),
                new ArrayList<>(Collections.singletonList(new AllocatedGroupRange(0xC000, 0xFEFF))),
                new ArrayList<>(Collections.singletonList(new AllocatedSceneRange(0x0001, 0x3333))),
                meshNetwork.getMeshUUID());
        provisioner.setProvisionerAddress(meshNetwork.getProvisioners().isEmpty() ? 1 : null);
        for (Provisioner p : meshNetwork.getProvisioners()) {
            p.setLastSelected(false);
        }
        provisioner.setLastSelected(true);
        meshNetwork.getProvisioners().add(provisioner);
    }

    public void startProvisioning(UnprovisionedMeshNode unprovisionedMeshNode) {
    }

    public void createMeshPdu(int dst, MeshMessage meshMessage) {
        if (meshMessage == null) {
            throw new IllegalArgumentException("Mesh message cannot be null");
        }
    }
}
