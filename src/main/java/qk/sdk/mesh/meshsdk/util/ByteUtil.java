package qk.sdk.mesh.meshsdk.util;

/**
 * Byte and hex conversions of the mesh SDK. Hex text is uppercase without separators; on the mesh
 * wire values are little-endian (low byte first), the "Big" variants give big-endian bytes.
 */
public class ByteUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteToHexString(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }

    /**
     * {0x0A, -1} gives "0AFF"; null or empty input gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * "0aff" or "0AFF" gives {0x0A, -1}; null gives an empty array, an odd last digit is dropped.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) return new byte[0];
        hex = hex.trim().toUpperCase();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The low len bytes of value, low byte first: int2Bytes(0x0102, 2) gives {0x02, 0x01}.
     */
    public static byte[] int2Bytes(int value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * Four bytes, low byte first.
     */
    public static byte[] intToByte4L(int value) {
        return int2Bytes(value, 4);
    }

    /**
     * Four bytes, high byte first: 0x11 gives {0, 0, 0, 0x11}.
     */
    public static byte[] intToBytesBig(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Two bytes, low byte first.
     */
    public static byte[] shortToByte(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /**
     * Two bytes, high byte first.
     */
    public static byte[] shortToByteBig(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * Bit 0 is the lowest bit, bit 7 the highest.
     */
    public static byte setSpecifiedBitTo0(byte b, int bit) {
        return (byte) (b & ~(1 << bit));
    }

    public static byte setSpecifiedBitTo1(byte b, int bit) {
        return (byte) (b | (1 << bit));
    }
}
