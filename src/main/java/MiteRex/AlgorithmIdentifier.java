/*
 * Encodes and decodes a SEQUENCE (tag 48) made of an object identifier and an optional parameters
 * element. Each direction builds or reads a nested stream and writes it out or closes it as one
 * element. parameters.lengthKnown marks whether the optional part is present.
 */
package MiteRex;

public class AlgorithmIdentifier extends AsnTagged {
    public ObjectIdentifier algorithm = new ObjectIdentifier();
    public AsnElement parameters = new AsnTagged();

    public AlgorithmIdentifier() {
        this.tag = 48;
        this.parameters.checkTag = false;
        // lengthKnown starts true, so a new instance encodes its parameters element.
        this.parameters.lengthKnown = true;
    }

    @Override // MiteRex.AsnTagged
    public void encode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = new Asn1Stream();
        this.algorithm.encode(asnMsg);
        if (this.parameters.lengthKnown) {
            this.parameters.encode(asnMsg);
        }
        asnMsg.tag = this.tag;
        stm.writeElement(asnMsg.toByteArray(), asnMsg.tagClass, asnMsg.tagNumber, asnMsg.constructed);
    }

    @Override // MiteRex.AsnTagged
    public void decode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = stm.readConstructed();
        checkType(asnMsg);
        this.algorithm.decode(asnMsg);
        // An OID with nothing after it means no parameters. The flag is cleared so that a later
        // encode leaves them out too.
        this.parameters.lengthKnown = !asnMsg.atEnd();
        if (!this.parameters.lengthKnown) {
            asnMsg.finish();
            return;
        }
        this.parameters.decode(asnMsg);
        this.parameters.readTag(asnMsg);
        asnMsg.finish();
    }
}
