/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport) ProvisionedMeshNode: a
 * node of the network with its address, elements by address and the keys added to it.
 */
package no.nordicsemi.android.meshprovisioner.transport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.meshprovisioner.NodeKey;

/**
 * Holds a node's address, its elements by address and the indexes of its added keys in plain
 * collections. Its device key is 16 random bytes drawn in the constructor, whereas in the library
 * it is derived from the provisioning exchange.
 */
public class ProvisionedMeshNode {
    private final String uuid;
    private String nodeName;
    private final int unicastAddress;
    private Integer companyIdentifier;
    private final Map<Integer, Element> elements = new LinkedHashMap<>();
    private final List<NodeKey> addedNetKeys = new ArrayList<>();
    private final List<NodeKey> addedAppKeys = new ArrayList<>();
    private final byte[] deviceKey = new byte[16];

    public ProvisionedMeshNode(String uuid, String nodeName, int unicastAddress) {
        this.uuid = uuid;
        this.nodeName = nodeName;
        this.unicastAddress = unicastAddress;
        new java.security.SecureRandom().nextBytes(deviceKey);
    }

    public byte[] getDeviceKey() {
        return deviceKey;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public Integer getCompanyIdentifier() {
        return companyIdentifier;
    }

    public void setCompanyIdentifier(Integer companyIdentifier) {
        this.companyIdentifier = companyIdentifier;
    }

    public Map<Integer, Element> getElements() {
        return elements;
    }

    public List<NodeKey> getAddedNetKeys() {
        return addedNetKeys;
    }

    public List<NodeKey> getAddedAppKeys() {
        return addedAppKeys;
    }
}
