package MiteRex;

/** An ASN.1 INTEGER of any size, held as its two's-complement content bytes in value. */
public class AsnBigInteger extends AsnTagged {

    public AsnBigInteger() {
        this.tag = 2;
    }

    public void encode(Asn1Stream stm) throws ControlException {
        stm.writeIntegerBytes(this.value, this.tag);
    }

    public void decode(Asn1Stream stm) throws ControlException {
        this.value = stm.readIntegerBytes();
        if (this.checkTag && this.tagChecked) {
            validateTag(stm);
        }
    }
}
