/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) MeshManagerApi: owns the mesh
 * network in memory (a new one has network key 0, application key 0 and a provisioner at address
 * 1), imports/exports it as mesh JSON, and runs provisioning without cryptography: identifyNode
 * sends the invite PDU, a capabilities PDU from the device (handleNotifications) is reported, and
 * startProvisioning then adds the node at the assigned address and tells the device its address
 * (PDU 03 07 address). Mesh messages are not encrypted: createMeshPdu sends them as a plain network
 * PDU (00, source, destination, opcode as 4 bytes, parameters; numbers high byte first), and such a
 * PDU from a node (handleNotifications) is reported as the status message of its opcode (a node's
 * composition data also fills in its elements and models).
 */
package no.nordicsemi.android.meshprovisioner;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import no.nordicsemi.android.meshprovisioner.provisionerstates.ProvisioningCapabilities;
import no.nordicsemi.android.meshprovisioner.provisionerstates.ProvisioningState;
import no.nordicsemi.android.meshprovisioner.provisionerstates.UnprovisionedMeshNode;
import no.nordicsemi.android.meshprovisioner.transport.MeshMessage;
import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode;

public class MeshManagerApi {
    private static final byte PDU_TYPE_PROVISIONING = 0x03;
    private static final byte PROVISIONING_INVITE = 0x00;
    private static final byte PROVISIONING_CAPABILITIES = 0x01;

    private MeshNetwork meshNetwork;
    private MeshManagerCallbacks meshManagerCallbacks;
    private MeshProvisioningStatusCallbacks provisioningStatusCallbacks;
    private MeshStatusCallbacks meshStatusCallbacks;
    private UnprovisionedMeshNode identifyingNode;

    public MeshManagerApi(Context context) {
        meshNetwork = newNetwork();
    }

    private static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static MeshNetwork newNetwork() {
        MeshNetwork network = new MeshNetwork(newUuid());
        network.addNetKey(new NetworkKey(0, MeshNetwork.generateRandomKey()));
        network.addAppKey(new ApplicationKey(0, MeshNetwork.generateRandomKey()));
        addProvisioner(network);
        return network;
    }

    /** Adds a provisioner (unicast 0x0001-0x7FFF, groups 0xC000-0xFEFF) and selects it. */
    private static void addProvisioner(MeshNetwork network) {
        Provisioner provisioner = new Provisioner(newUuid(),
                new ArrayList<>(Collections.singletonList(new AllocatedUnicastRange(0x0001, 0x7FFF))),
                new ArrayList<>(Collections.singletonList(new AllocatedGroupRange(0xC000, 0xFEFF))),
                new ArrayList<>(Collections.singletonList(new AllocatedSceneRange(0x0001, 0x3333))),
                network.getMeshUUID());
        provisioner.setProvisionerAddress(network.getProvisioners().isEmpty() ? 1 : null);
        for (Provisioner p : network.getProvisioners()) {
            p.setLastSelected(false);
        }
        provisioner.setLastSelected(true);
        network.getProvisioners().add(provisioner);
    }

    public void setMeshManagerCallbacks(MeshManagerCallbacks callbacks) {
        meshManagerCallbacks = callbacks;
    }

    public void setProvisioningStatusCallbacks(MeshProvisioningStatusCallbacks callbacks) {
        provisioningStatusCallbacks = callbacks;
    }

    public void setMeshStatusCallbacks(MeshStatusCallbacks callbacks) {
        meshStatusCallbacks = callbacks;
    }

    public MeshNetwork getMeshNetwork() {
        return meshNetwork;
    }

    public void loadMeshNetwork() {
        if (meshManagerCallbacks != null) {
            meshManagerCallbacks.onNetworkLoaded(meshNetwork);
        }
    }

    /** Replaces the network with a new one. */
    public void resetMeshNetwork() {
        meshNetwork = newNetwork();
        loadMeshNetwork();
    }

    public void importMeshNetworkJson(String json) {
        try {
            meshNetwork = MeshJson.fromJson(json);
        } catch (Exception e) {
            if (meshManagerCallbacks != null) {
                meshManagerCallbacks.onNetworkImportFailed("Invalid mesh network: " + e.getMessage());
            }
            return;
        }
        if (meshManagerCallbacks != null) {
            meshManagerCallbacks.onNetworkImported(meshNetwork);
        }
    }

    public String exportMeshNetwork() {
        try {
            return MeshJson.toJson(meshNetwork);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** Adds a provisioner and selects it (used when the selected one has no free address). */
    public void generateProvisioner() {
        addProvisioner(meshNetwork);
    }

    /** Sends the provisioning invite to the connected device. */
    public void identifyNode(UUID deviceUuid, int attentionTimer) {
        identifyingNode = new UnprovisionedMeshNode(deviceUuid);
        byte[] pdu = {PDU_TYPE_PROVISIONING, PROVISIONING_INVITE, (byte) attentionTimer};
        if (meshManagerCallbacks != null) {
            meshManagerCallbacks.sendProvisioningPdu(identifyingNode, pdu);
        }
        if (provisioningStatusCallbacks != null) {
            provisioningStatusCallbacks.onProvisioningStateChanged(identifyingNode, ProvisioningState.States.PROVISIONING_INVITE, pdu);
        }
    }

    /** A provisioning capabilities PDU from the device being identified is reported; others are ignored. */
    public void handleNotifications(int mtu, byte[] pdu) {
        if (pdu != null && pdu.length >= 9 && pdu[0] == 0x00) {
            networkPdu(pdu);
            return;
        }
        UnprovisionedMeshNode node = identifyingNode;
        if (node != null && pdu != null && pdu.length >= 3 && pdu[0] == PDU_TYPE_PROVISIONING && pdu[1] == PROVISIONING_CAPABILITIES) {
            node.setProvisioningCapabilities(new ProvisioningCapabilities(pdu[2] & 0xFF));
            if (provisioningStatusCallbacks != null) {
                provisioningStatusCallbacks.onProvisioningStateChanged(node, ProvisioningState.States.PROVISIONING_CAPABILITIES, pdu);
            }
        }
    }

    public void handleWriteCallbacks(int mtu, byte[] pdu) {
    }

    /** A plain network PDU from a node: reported as the status message of its opcode. */
    private void networkPdu(byte[] pdu) {
        int src = ((pdu[1] & 0xFF) << 8) | (pdu[2] & 0xFF);
        int dst = ((pdu[3] & 0xFF) << 8) | (pdu[4] & 0xFF);
        int opCode = java.nio.ByteBuffer.wrap(pdu, 5, 4).getInt();
        byte[] params = java.util.Arrays.copyOfRange(pdu, 9, pdu.length);
        MeshMessage message;
        if (opCode == 0x8003) {
            message = new no.nordicsemi.android.meshprovisioner.transport.ConfigAppKeyStatus(src, dst, params);
        } else if (opCode == 0x02) {
            message = new no.nordicsemi.android.meshprovisioner.transport.ConfigCompositionDataStatus(src, dst, params);
            ProvisionedMeshNode node = meshNetwork.getNode(src);
            if (node != null) {
                composition(node, params);
            }
        } else {
            message = new no.nordicsemi.android.meshprovisioner.transport.VendorModelMessageStatus(src, dst, opCode, params);
        }
        if (meshStatusCallbacks != null) {
            meshStatusCallbacks.onMeshMessageReceived(src, message);
        }
    }

    /** Composition data page 0 (CID, PID, VID, CRPL, features, then each element's models) into the node. */
    private static void composition(ProvisionedMeshNode node, byte[] p) {
        node.setCompanyIdentifier((p[1] & 0xFF) | (p[2] & 0xFF) << 8);
        node.getElements().clear();
        int i = 11;
        for (int e = 0; i + 4 <= p.length; e++) {
            no.nordicsemi.android.meshprovisioner.transport.Element element =
                    new no.nordicsemi.android.meshprovisioner.transport.Element(node.getUnicastAddress() + e);
            int sig = p[i + 2] & 0xFF;
            int vendor = p[i + 3] & 0xFF;
            i += 4;
            for (int m = 0; m < sig && i + 2 <= p.length; m++, i += 2) {
                int id = (p[i] & 0xFF) | (p[i + 1] & 0xFF) << 8;
                element.getMeshModels().put(id, new no.nordicsemi.android.meshprovisioner.transport.MeshModel(id));
            }
            for (int m = 0; m < vendor && i + 4 <= p.length; m++, i += 4) {
                int id = ((p[i] & 0xFF) | (p[i + 1] & 0xFF) << 8) << 16 | (p[i + 2] & 0xFF) | (p[i + 3] & 0xFF) << 8;
                element.getMeshModels().put(id, new no.nordicsemi.android.meshprovisioner.models.VendorModel(id));
            }
            node.getElements().put(element.getElementAddress(), element);
        }
    }

    /**
     * Adds the node at the address given to MeshNetwork.assignUnicastAddress, holding the current
     * network key (isCurrent, else the first); its composition data is not known yet.
     */
    public void startProvisioning(UnprovisionedMeshNode unprovisionedMeshNode) {
        if (unprovisionedMeshNode.getProvisioningCapabilities() == null) {
            if (provisioningStatusCallbacks != null) {
                provisioningStatusCallbacks.onProvisioningFailed(unprovisionedMeshNode, ProvisioningState.States.PROVISIONING_FAILED, null);
            }
            return;
        }
        ProvisionedMeshNode node = new ProvisionedMeshNode(unprovisionedMeshNode.getDeviceUuid().toString().toUpperCase(),
                unprovisionedMeshNode.getNodeName(), meshNetwork.getUnicastAddress());
        NetworkKey networkKey = meshNetwork.getNetKeys().isEmpty() ? null : meshNetwork.getNetKeys().get(0);
        for (NetworkKey key : meshNetwork.getNetKeys()) {
            if (key.getIsCurrent() == 1) {
                networkKey = key;
            }
        }
        if (networkKey != null) {
            node.getAddedNetKeys().add(new NodeKey(networkKey.getKeyIndex()));
        }
        meshNetwork.getNodes().add(node);
        identifyingNode = null;
        if (meshManagerCallbacks != null) {
            int address = node.getUnicastAddress();
            meshManagerCallbacks.sendProvisioningPdu(unprovisionedMeshNode,
                    new byte[]{PDU_TYPE_PROVISIONING, 0x07, (byte) (address >> 8), (byte) address});
        }
        if (provisioningStatusCallbacks != null) {
            provisioningStatusCallbacks.onProvisioningCompleted(node, ProvisioningState.States.PROVISIONING_COMPLETE, null);
        }
        if (meshManagerCallbacks != null) {
            meshManagerCallbacks.onNetworkUpdated(meshNetwork);
        }
    }

    public void createMeshPdu(int dst, MeshMessage meshMessage) {
        if (meshMessage == null) {
            throw new IllegalArgumentException("Mesh message cannot be null");
        }
        Provisioner me = meshNetwork.getSelectedProvisioner();
        int src = meshMessage.getSrc() != 0 ? meshMessage.getSrc()
                : me != null && me.getProvisionerAddress() != null ? me.getProvisionerAddress() : 1;
        byte[] params = meshMessage.getParameter();
        java.nio.ByteBuffer pdu = java.nio.ByteBuffer.allocate(9 + params.length);
        pdu.put((byte) 0x00).putShort((short) src).putShort((short) dst).putInt(meshMessage.getOpCode()).put(params);
        if (meshManagerCallbacks != null) {
            meshManagerCallbacks.onMeshPduCreated(pdu.array());
        }
    }
}
