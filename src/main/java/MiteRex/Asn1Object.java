package MiteRex;

/** Base of the ASN.1 objects: shared constants. */
public class Asn1Object {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final int UNSUPPORTED = 224;
}
