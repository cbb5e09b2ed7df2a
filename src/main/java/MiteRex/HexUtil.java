package MiteRex;

/**
 * Hex helpers of the MIME code.
 */
public class HexUtil {
    private HexUtil() {
    }

    /** The byte written as two hex digits at data[offset], data[offset + 1]. */
    public static byte parseHexByte(byte[] data, int offset) {
        return (byte) Integer.parseInt(new String(data, offset, 2, java.nio.charset.StandardCharsets.ISO_8859_1), 16);
    }
}
