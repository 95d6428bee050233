/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport) MeshMessage: an access
 * message with its opcode, parameters and source/destination addresses.
 */
package no.nordicsemi.android.meshprovisioner.transport;

public abstract class MeshMessage {
    protected int src;
    protected int dst;
    protected byte[] mParameters = new byte[0];

    public abstract int getOpCode();

    public byte[] getParameter() {
        return mParameters;
    }

    public int getSrc() {
        return src;
    }

    public int getDst() {
        return dst;
    }
}
