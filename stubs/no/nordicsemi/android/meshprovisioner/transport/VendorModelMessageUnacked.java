/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport)
 * VendorModelMessageUnacked: an unacknowledged vendor message; setSrcAddrByBelderix (a method of the
 * app's fork) sends it on behalf of another node's address.
 */
package no.nordicsemi.android.meshprovisioner.transport;

import no.nordicsemi.android.meshprovisioner.ApplicationKey;

public class VendorModelMessageUnacked extends MeshMessage {
    private final ApplicationKey appKey;
    private final int modelIdentifier;
    private final int companyIdentifier;
    private final int opCode;

    public VendorModelMessageUnacked(ApplicationKey appKey, int modelId, int companyIdentifier, int opCode, byte[] parameters) {
        this.appKey = appKey;
        this.modelIdentifier = modelId;
        this.companyIdentifier = companyIdentifier;
        this.opCode = opCode;
        this.mParameters = parameters != null ? parameters : new byte[0];
    }

    @Override
    public int getOpCode() {
        return opCode;
    }

    public int getModelIdentifier() {
        return modelIdentifier;
    }

    public int getCompanyIdentifier() {
        return companyIdentifier;
    }

    public void setSrcAddrByBelderix(int src) {
        this.src = src;
    }
}
