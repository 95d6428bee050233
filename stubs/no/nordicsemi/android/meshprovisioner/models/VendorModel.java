/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.models) VendorModel: a vendor
 * model; the company identifier is the model id's upper 16 bits.
 */
package no.nordicsemi.android.meshprovisioner.models;

import no.nordicsemi.android.meshprovisioner.transport.MeshModel;

public class VendorModel extends MeshModel {
    public VendorModel(int modelId) {
        super(modelId);
    }

    public int getCompanyIdentifier() {
        return (mModelId >> 16) & 0xFFFF;
    }
}
