/*
 * Holds a SEQUENCE (tag 48) of ThreeComponentSequence items in an untyped Vector. Encode writes
 * the items in Vector order into one nested stream. An empty Vector gives an empty sequence.
 */
package MiteRex;

import java.util.Vector;

public class OtherPrimeInfos extends AsnTagged {
    public Vector primeInfos = new Vector();

    public OtherPrimeInfos() {
        this.tag = 48;
    }

    public void addPrimeInfo(ThreeComponentSequence primeInfo) {
        this.primeInfos.add(primeInfo);
    }

    @Override // MiteRex.AsnTagged
    public void encode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = new Asn1Stream();
        for (int i = 0; i < this.primeInfos.size(); i++) {
            // Any element of another type stops encoding with error 222. Items written before it
            // go only to the local stream and are discarded.
            if (this.primeInfos.get(i) instanceof ThreeComponentSequence) {
                ((ThreeComponentSequence) this.primeInfos.get(i)).encode(asnMsg);
            } else {
                throw new ControlException(222, "Type validation error in OtherPrimeInfos.");
            }
        }
        asnMsg.tag = this.tag;
        stm.writeElement(asnMsg.toByteArray(), asnMsg.tagClass, asnMsg.tagNumber, asnMsg.constructed);
    }

    @Override // MiteRex.AsnTagged
    public void decode(Asn1Stream stm) throws ControlException {
        Asn1Stream asnMsg = stm.readConstructed();
        checkType(asnMsg);
        // Decoding replaces the Vector, so items added earlier are dropped. Items are then read
        // until the nested stream ends, each one with checkTag cleared.
        this.primeInfos = new Vector();
        while (!asnMsg.atEnd()) {
            ThreeComponentSequence primeInfo = new ThreeComponentSequence();
            primeInfo.checkTag = false;
            primeInfo.decode(asnMsg);
            this.primeInfos.add(primeInfo);
        }
        asnMsg.finish();
    }
}
