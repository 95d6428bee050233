/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) MeshNetwork: the network's keys,
 * provisioners, nodes and groups, held in memory.
 */
package no.nordicsemi.android.meshprovisioner;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.meshprovisioner.transport.ProvisionedMeshNode;

/**
 * Keeps the network's keys, provisioners, nodes and groups in plain lists and changes only those
 * lists, whereas the library's MeshNetwork also reports each change to its network callbacks so it
 * can be saved. A node counts as covering one address per element, or one address when it has no
 * elements, and getNode, isAddressFree and nextAvailableUnicastAddress all use that span.
 */
public class MeshNetwork {
    /** Message of the app's fork when an address cannot be assigned (qk CommonErrorMsg matches it). */
    static final String ERROR_UNICAST_UNABLED = "unicast address unabled";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String meshUUID;
    private final List<NetworkKey> netKeys = new ArrayList<>();
    private final List<ApplicationKey> appKeys = new ArrayList<>();
    private final List<Provisioner> provisioners = new ArrayList<>();
    private final List<ProvisionedMeshNode> nodes = new ArrayList<>();
    private final List<Group> groups = new ArrayList<>();
    private int unicastAddress = 1;

    public MeshNetwork(String meshUUID) {
        this.meshUUID = meshUUID;
    }

    public String getMeshUUID() {
        return meshUUID;
    }

    static byte[] generateRandomKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }

    public List<NetworkKey> getNetKeys() {
        return netKeys;
    }

    public List<ApplicationKey> getAppKeys() {
        return appKeys;
    }

    public List<Provisioner> getProvisioners() {
        return provisioners;
    }

    public List<ProvisionedMeshNode> getNodes() {
        return nodes;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public Provisioner getSelectedProvisioner() {
        for (Provisioner provisioner : provisioners) {
            if (provisioner.isLastSelected()) {
                return provisioner;
            }
        }
        return provisioners.isEmpty() ? null : provisioners.get(0);
    }

    public NetworkKey createNetworkKey() {
        int index = 0;
        for (NetworkKey key : netKeys) {
            index = Math.max(index, key.getKeyIndex() + 1);
        }
        return new NetworkKey(index, generateRandomKey());
    }

    public boolean addNetKey(NetworkKey networkKey) {
        for (NetworkKey key : netKeys) {
            if (key.getKeyIndex() == networkKey.getKeyIndex()) {
                throw new IllegalArgumentException("Net key already exists");
            }
        }
        return netKeys.add(networkKey);
    }

    /** Replaces the stored key that has the same index. */
    public boolean updateNetKey(NetworkKey networkKey) {
        for (int i = 0; i < netKeys.size(); i++) {
            if (netKeys.get(i).getKeyIndex() == networkKey.getKeyIndex()) {
                netKeys.set(i, networkKey);
                return true;
            }
        }
        return false;
    }

    /** False while an app key is bound to it or a node holds it. */
    public boolean removeNetKey(NetworkKey networkKey) {
        for (ApplicationKey appKey : appKeys) {
            if (appKey.getBoundNetKeyIndex() == networkKey.getKeyIndex()) {
                return false;
            }
        }
        for (ProvisionedMeshNode node : nodes) {
            for (NodeKey key : node.getAddedNetKeys()) {
                if (key.getIndex() == networkKey.getKeyIndex()) {
                    return false;
                }
            }
        }
        return netKeys.remove(networkKey);
    }

    public ApplicationKey createAppKey() {
        int index = 0;
        for (ApplicationKey key : appKeys) {
            index = Math.max(index, key.getKeyIndex() + 1);
        }
        return new ApplicationKey(index, generateRandomKey());
    }

    public boolean addAppKey(ApplicationKey applicationKey) {
        for (ApplicationKey key : appKeys) {
            if (key.getKeyIndex() == applicationKey.getKeyIndex()) {
                throw new IllegalArgumentException("App key already exists");
            }
        }
        return appKeys.add(applicationKey);
    }

    public ApplicationKey getAppKey(int keyIndex) {
        for (ApplicationKey key : appKeys) {
            if (key.getKeyIndex() == keyIndex) {
                return key;
            }
        }
        return null;
    }

    /** False while a node holds it. */
    public boolean removeAppKey(ApplicationKey applicationKey) {
        for (ProvisionedMeshNode node : nodes) {
            for (NodeKey key : node.getAddedAppKeys()) {
                if (key.getIndex() == applicationKey.getKeyIndex()) {
                    return false;
                }
            }
        }
        return appKeys.remove(applicationKey);
    }

    /** The node whose address range (one address per element) holds this unicast address. */
    public ProvisionedMeshNode getNode(int unicastAddress) {
        for (ProvisionedMeshNode node : nodes) {
            int count = Math.max(1, node.getElements().size());
            if (unicastAddress >= node.getUnicastAddress() && unicastAddress < node.getUnicastAddress() + count) {
                return node;
            }
        }
        return null;
    }

    public boolean deleteNode(ProvisionedMeshNode node) {
        return nodes.remove(node);
    }

    private boolean isAddressFree(int address, int elementCount) {
        for (ProvisionedMeshNode node : nodes) {
            int count = Math.max(1, node.getElements().size());
            if (address < node.getUnicastAddress() + count && node.getUnicastAddress() < address + elementCount) {
                return false;
            }
        }
        return true;
    }

    /** Lowest free address for elementCount elements in the provisioner's unicast ranges. */
    public int nextAvailableUnicastAddress(int elementCount, Provisioner provisioner) {
        if (provisioner == null) {
            throw new IllegalArgumentException("No provisioner");
        }
        for (AllocatedUnicastRange range : provisioner.getAllocatedUnicastRanges()) {
            // Example: with a range 1..10, the provisioner at 1 and a two-element node at 2, a
            // request for one element skips 1 (the provisioner's own address) and 2 and 3 (the
            // node), and returns 4.
            for (int address = range.getLowAddress(); address + elementCount - 1 <= range.getHighAddress(); address++) {
                Integer own = provisioner.getProvisionerAddress();
                if ((own == null || own < address || own >= address + elementCount) && isAddressFree(address, elementCount)) {
                    return address;
                }
            }
        }
        throw new IllegalArgumentException("No allocated unicast range available");
    }

    /** Sets the address the next provisioned node gets. */
    public void assignUnicastAddress(int address) {
        if (address < 1 || address > 0x7FFF || !isAddressFree(address, 1)) {
            throw new IllegalStateException(ERROR_UNICAST_UNABLED);
        }
        unicastAddress = address;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    /** A group at the lowest free address in the provisioner's group ranges. */
    public Group createGroup(Provisioner provisioner, String name) {
        for (AllocatedGroupRange range : provisioner.getAllocatedGroupRanges()) {
            for (int address = range.getLowAddress(); address <= range.getHighAddress(); address++) {
                if (getGroup(address) == null) {
                    return new Group(address, name);
                }
            }
        }
        throw new IllegalArgumentException("No allocated group address available");
    }

    public Group createGroup(Provisioner provisioner, String name, int address) {
        if (address < 0xC000 || address > 0xFEFF) {
            throw new IllegalArgumentException("Invalid group address");
        }
        if (getGroup(address) != null) {
            throw new IllegalArgumentException("Group already exists");
        }
        return new Group(address, name);
    }

    private Group getGroup(int address) {
        for (Group group : groups) {
            if (group.getAddress() == address) {
                return group;
            }
        }
        return null;
    }

    public boolean addGroup(Group group) {
        return getGroup(group.getAddress()) == null && groups.add(group);
    }

    public boolean removeGroup(Group group) {
        return groups.remove(group);
    }
}
