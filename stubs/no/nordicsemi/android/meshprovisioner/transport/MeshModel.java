/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport) MeshModel: a model of
 * an element with the app keys bound to it.
 */
package no.nordicsemi.android.meshprovisioner.transport;

import java.util.ArrayList;
import java.util.List;

public class MeshModel {
    protected final int mModelId;
    protected final List<Integer> mBoundAppKeyIndexes = new ArrayList<>();

    public MeshModel(int modelId) {
        this.mModelId = modelId;
    }

    public int getModelId() {
        return mModelId;
    }

    public List<Integer> getBoundAppKeyIndexes() {
        return mBoundAppKeyIndexes;
    }

    public void setBoundAppKeyIndex(int appKeyIndex) {
        if (!mBoundAppKeyIndexes.contains(appKeyIndex)) {
            mBoundAppKeyIndexes.add(appKeyIndex);
        }
    }
}
