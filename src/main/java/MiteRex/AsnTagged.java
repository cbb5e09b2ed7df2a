package MiteRex;

/**
 * A tagged ASN.1 value kept as raw content bytes. Subclasses override encode/decode; the base form
 * writes and reads one TLV with its own tag.
 */
public class AsnTagged {
    public static final int TYPE_ERROR_CODE = 222;
    public int tag = 5;
    public byte[] value = new byte[0];
    public boolean checkTag = true;
    public boolean tagChecked = true;
    public boolean lengthKnown = true;
    public int length = 0;

    public void encode(Asn1Stream stm) throws ControlException {
        stm.writeElement(this.value, this.tag);
    }

    public byte[] encode() throws ControlException {
        Asn1Stream stm = new Asn1Stream();
        encode(stm);
        byte[] result = stm.toByteArray();
        this.length = result.length;
        return result;
    }

    public void decode(Asn1Stream stm) throws ControlException {
        this.value = stm.readValue();
        if (this.checkTag && this.tagChecked) {
            validateTag(stm);
        }
    }

    /** compares tags ignoring the constructed bit (0x20) */
    public void validateTag(Asn1Stream stm) throws ControlException {
        if ((stm.lastTag & ~0x20) != (this.tag & ~0x20)) {
            throw new ControlException(TYPE_ERROR_CODE, "ASN type mismatch. Expected: " + this.tag + " Found: " + stm.lastTag);
        }
    }

    public void checkType(Asn1Stream stm) throws ControlException {
        if (stm.lastTag != this.tag) {
            throw new ControlException(TYPE_ERROR_CODE, "ASN type mismatch. Expected: " + this.tag + " Found: " + stm.lastTag);
        }
    }

    public void readTag(Asn1Stream stm) {
        this.tag = stm.lastTag;
    }
}
