/*
 * Stand-in for nRF Mesh 2.x (no.nordicsemi.android.meshprovisioner.transport) ConfigAppKeyStatus: a
 * node's answer to an app-key add/delete; parameter byte 0 is the status code (0 = success).
 */
package no.nordicsemi.android.meshprovisioner.transport;

/**
 * Only the codes 0x00, 0x03, 0x04 and 0x06 get names here; any other comes back as hex, so 0x05
 * gives "Status 0x5". An empty parameter array gives false and "Unknown status".
 */
public class ConfigAppKeyStatus extends MeshMessage {
    public ConfigAppKeyStatus(int src, int dst, byte[] parameters) {
        this.src = src;
        this.dst = dst;
        this.mParameters = parameters;
    }

    @Override
    public int getOpCode() {
        return 0x8003;
    }

    public boolean isSuccessful() {
        return mParameters.length > 0 && mParameters[0] == 0;
    }

    public String getStatusCodeName() {
        if (mParameters.length == 0) {
            return "Unknown status";
        }
        switch (mParameters[0]) {
            case 0x00:
                return "Success";
            case 0x04:
                return "Invalid NetKey Index";
            case 0x03:
                return "Invalid AppKey Index";
            case 0x06:
                return "Key Index Already Stored";
            default:
                return "Status 0x" + Integer.toHexString(mParameters[0] & 0xFF);
        }
    }
}
