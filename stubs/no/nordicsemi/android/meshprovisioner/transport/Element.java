/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport) Element: an element of
 * a node with its address and models by model id.
 */
package no.nordicsemi.android.meshprovisioner.transport;

import java.util.LinkedHashMap;
import java.util.Map;

public class Element {
    private final int elementAddress;
    private final Map<Integer, MeshModel> meshModels = new LinkedHashMap<>();

    public Element(int elementAddress) {
        this.elementAddress = elementAddress;
    }

    public int getElementAddress() {
        return elementAddress;
    }

    public Map<Integer, MeshModel> getMeshModels() {
        return meshModels;
    }
}
