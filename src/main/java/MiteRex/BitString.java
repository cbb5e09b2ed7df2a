/*
 * An ASN.1 BIT STRING (tag 3) whose bits array is written and read through the stream's bit-string
 * methods.
 */
package MiteRex;

public class BitString extends AsnElement {
    public byte[] bits;

    public BitString() {
        this.bits = new byte[0];
        this.tag = 3;
    }

    public BitString(byte[] bits) {
        this.bits = new byte[0];
        this.tag = 3;
        this.bits = bits;
    }

    public void encode(Asn1Stream stream) throws ControlException {
        stream.writeBitString(this.bits, this.tag);
    }

    public void decode(Asn1Stream stream) throws ControlException {
        this.bits = stream.readBitString();
        // The tag is checked on every decode, whatever checkTag holds.
        checkTag(stream);
    }
}
