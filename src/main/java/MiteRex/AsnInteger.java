package MiteRex;

/** An ASN.1 INTEGER that fits an int (iteration counts, versions). */
public class AsnInteger extends AsnElement {
    /** the number (the content bytes of AsnElement.value are not used) */
    public int value;

    public AsnInteger() {
        this.tag = 2;
    }

    public void encode(Asn1Stream stream) throws ControlException {
        stream.writeInteger(this.value, this.tag);
    }

    public void decode(Asn1Stream stream) throws ControlException {
        this.value = stream.readInteger();
        if (this.checkTag) {
            checkTag(stream);
        }
    }
}
