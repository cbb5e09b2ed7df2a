package MiteRex;

public class PrivateKeyInfo extends AsnTagged {
    public RsaAlgorithm version = new RsaAlgorithm();
    public PageContext algorithmId = new PageContext();
    public PrivateKeyAttributes privateKey = new PrivateKeyAttributes();
    public SetOfAttributeValues attributes = new SetOfAttributeValues();

    public PrivateKeyInfo() {
        this.tag = 48;
        this.attributes.lengthKnown = false;
        this.attributes.tag = 160;
    }

    @Override // MiteRex.AsnTagged
    public void encode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = new Asn1Stream();
        this.version.encode(asnMsg);
        this.algorithmId.encode(asnMsg);
        this.privateKey.encode(asnMsg);
        if (this.attributes.lengthKnown) {
            this.attributes.tag = 160;
            this.attributes.encode(asnMsg);
        }
        asnMsg.tag = this.tag;
        stm.writeElement(asnMsg.toByteArray(), asnMsg.tagClass, asnMsg.tagNumber, asnMsg.constructed);
    }

    @Override // MiteRex.AsnTagged
    public void decode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = stm.readConstructed();
        checkType(asnMsg);
        this.version.decode(asnMsg);
        this.algorithmId.decode(asnMsg);
        this.privateKey.decode(asnMsg);
        if (asnMsg.peekTag() == 160) {
            this.attributes.lengthKnown = true;
            this.attributes.decode(asnMsg);
        } else {
            this.attributes.lengthKnown = false;
        }
        asnMsg.finish();
    }
}
