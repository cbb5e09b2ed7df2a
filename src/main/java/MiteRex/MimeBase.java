package MiteRex;

/**
 * Base of the MIME part and NTLM message classes: the empty byte array they start their data with.
 */
public class MimeBase {
    public static final byte[] EMPTY_BYTES = new byte[0];
    /** The token returned when no message is built. */
    public static final byte[] DEFAULT_TOKEN = EMPTY_BYTES;
}
