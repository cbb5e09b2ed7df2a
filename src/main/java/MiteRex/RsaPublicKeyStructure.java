/*
 * Reads and writes a SEQUENCE (tag 48) of two integers, modulus followed by publicExponent,
 * through a nested stream. Decode reads them in the same order as encode writes them. It then
 * calls finish on the nested stream.
 */
package MiteRex;

public class RsaPublicKeyStructure extends AsnTagged {
    public DsaAlgorithm modulus = new DsaAlgorithm();
    public DsaAlgorithm publicExponent = new DsaAlgorithm();

    public RsaPublicKeyStructure() {
        this.tag = 48;
    }

    @Override // MiteRex.AsnTagged
    public void encode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = new Asn1Stream();
        this.modulus.encode(asnMsg);
        this.publicExponent.encode(asnMsg);
        asnMsg.tag = this.tag;
        stm.writeElement(asnMsg.toByteArray(), asnMsg.tagClass, asnMsg.tagNumber, asnMsg.constructed);
    }

    @Override // MiteRex.AsnTagged
    public void decode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = stm.readConstructed();
        checkType(asnMsg);
        this.modulus.decode(asnMsg);
        this.publicExponent.decode(asnMsg);
        asnMsg.finish();
    }
}
