package hds.hitrack.dfmon;

/*
 * Inquiry request that reads the product id of the attached device.
 */
final class DfscInquiry implements ValueCodec {
    /**
     * Fixed request template; encode() hands out copies.
     */
    private final static byte[] requestBytes = {
         0x14,0,0,0x0A,     0x12,0,0,0,     (byte)0xB8,0,0,0,
         0,0
    };

    private String productId;
    private DfDevice owner;

    /*
     * constructor
     */
    DfscInquiry( DfDevice owner ) {
        this.owner = owner;
        productId = "*unknown";
    }

    /*
     * Encode the payload
     */
    public byte[] encode() {
        final byte[] bytes = new byte[requestBytes.length];
        // Copying keeps callers from changing the shared template.
        for ( int i = 0; i < bytes.length; i++ ) {
            bytes[i] = requestBytes[i];
        }
        return bytes;
    }

    /*
     * no verbose mode for this request
     */
    void setVerbose( boolean newState ) {
    }

    /*
     * size of the encoded message is not known
     */
    public int getSize() {
        return -1;
    }

    /*
     * product id means model number
     */
    String getProductId() {
        return productId;
    }

    /*
     * parse the product id from the response; the flags select a two byte offset
     */
    public boolean matches(byte[] message, byte messageFlags) {
        // Flag bit 2 shifts every response offset by two bytes.
        final int offset = (messageFlags & 2) == 0 ? 0 : 2;
        // Product id is 8 bytes at 20+offset, so 28+offset bytes are needed. With offset 2 that is
        // 30 bytes.
        if (message.length < (28 + offset)) return false;
        productId = new String(message, 20 + offset, 8).toUpperCase();
        // The serial is read from 36+offset, but only when the message is longer than 48+offset
        // bytes.
        if ( message.length > (48 + offset) && productId.startsWith( "DF600" ) ) {
            //The following logic is required to distinguish between the DF600 and the DF600H
            String temp = new String(message, 36 + offset, 8).trim().toUpperCase();
            Logger.log( 90100, "(DfscInquiry)product serial = " + temp );
            // Padded to eight characters to match the width of the product id read above.
            if ( temp.endsWith( "D60H" ) )
                productId = "DF600H  ";
        }
        return true;
    }
}
