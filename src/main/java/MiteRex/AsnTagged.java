package MiteRex;

/**
 * The ASN.1 element as the X.509 classes use it: an AsnElement whose tag check can also be turned
 * off by tagChecked. Subclasses override encode/decode; the base form writes and reads one TLV
 * with its own tag.
 */
public class AsnTagged extends AsnElement {
    public boolean tagChecked = true;

    public void decode(Asn1Stream stm) throws ControlException {
        this.value = stm.readValue();
        if (this.checkTag && this.tagChecked) {
            validateTag(stm);
        }
    }

    /** compares tags ignoring the constructed bit (0x20) */
    public void validateTag(Asn1Stream stm) throws ControlException {
        checkTag(stm);
    }
}
