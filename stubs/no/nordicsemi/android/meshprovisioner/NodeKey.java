/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner) NodeKey: the index of a key
 * added to a node.
 */
package no.nordicsemi.android.meshprovisioner;

public class NodeKey {
    private final int index;

    public NodeKey(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
