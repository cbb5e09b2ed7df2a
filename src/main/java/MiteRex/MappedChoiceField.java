/*
 * Reads and writes a SEQUENCE (tag 48) made of a version integer, eight integers kept as raw
 * bytes, and an optional trailing OtherPrimeInfos. Encode and decode keep the same fixed field
 * order, and each works on one nested stream. On decode, otherPrimeInfos.lengthKnown records
 * whether the trailing element was there, and encode uses that flag.
 */
package MiteRex;

public class MappedChoiceField extends AsnTagged {
    public RsaAlgorithm version = new RsaAlgorithm();
    public DsaAlgorithm modulus = new DsaAlgorithm();
    public DsaAlgorithm publicExponent = new DsaAlgorithm();
    public DsaAlgorithm privateExponent = new DsaAlgorithm();
    public DsaAlgorithm prime1 = new DsaAlgorithm();
    public DsaAlgorithm prime2 = new DsaAlgorithm();
    public DsaAlgorithm exponent1 = new DsaAlgorithm();
    public DsaAlgorithm exponent2 = new DsaAlgorithm();
    public DsaAlgorithm crtCoefficient = new DsaAlgorithm();
    public OtherPrimeInfos otherPrimeInfos = new OtherPrimeInfos();

    public MappedChoiceField() {
        this.tag = 48;
    }

    @Override // MiteRex.AsnTagged
    public void encode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = new Asn1Stream();
        this.version.encode(asnMsg);
        this.modulus.encode(asnMsg);
        this.publicExponent.encode(asnMsg);
        this.privateExponent.encode(asnMsg);
        this.prime1.encode(asnMsg);
        this.prime2.encode(asnMsg);
        this.exponent1.encode(asnMsg);
        this.exponent2.encode(asnMsg);
        this.crtCoefficient.encode(asnMsg);
        // The trailing element is written only when it is flagged present. Its tag is forced to 48
        // first, so it always goes out as a SEQUENCE.
        if (this.otherPrimeInfos.lengthKnown) {
            this.otherPrimeInfos.tag = 48;
            this.otherPrimeInfos.encode(asnMsg);
        }
        asnMsg.tag = this.tag;
        stm.writeElement(asnMsg.toByteArray(), asnMsg.tagClass, asnMsg.tagNumber, asnMsg.constructed);
    }

    @Override // MiteRex.AsnTagged
    public void decode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = stm.readConstructed();
        checkType(asnMsg);
        this.version.decode(asnMsg);
        this.modulus.decode(asnMsg);
        this.publicExponent.decode(asnMsg);
        this.privateExponent.decode(asnMsg);
        this.prime1.decode(asnMsg);
        this.prime2.decode(asnMsg);
        this.exponent1.decode(asnMsg);
        this.exponent2.decode(asnMsg);
        this.crtCoefficient.decode(asnMsg);
        // The optional element is recognised only by a next tag of 48. If anything else follows,
        // or nothing does, the element counts as absent.
        if (asnMsg.peekTag() == 48) {
            this.otherPrimeInfos.lengthKnown = true;
            this.otherPrimeInfos.decode(asnMsg);
        } else {
            this.otherPrimeInfos.lengthKnown = false;
        }
        asnMsg.finish();
    }
}
