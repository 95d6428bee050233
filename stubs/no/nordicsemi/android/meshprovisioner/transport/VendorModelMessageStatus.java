/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport)
 * VendorModelMessageStatus: a vendor message received from a node.
 */
package no.nordicsemi.android.meshprovisioner.transport;

public class VendorModelMessageStatus extends MeshMessage {
    private final int opCode;

    public VendorModelMessageStatus(int src, int dst, int opCode, byte[] parameters) {
        this.src = src;
        this.dst = dst;
        this.opCode = opCode;
        this.mParameters = parameters;
    }

    @Override
    public int getOpCode() {
        return opCode;
    }
}
