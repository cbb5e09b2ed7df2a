/*
 * Holds an INTEGER (tag 2) as the raw bytes from readIntegerBytes. bytes stays null until it is
 * decoded or set.
 */
package MiteRex;

import java.math.BigInteger;

public class DsaAlgorithm extends AsnTagged {
    public byte[] bytes = null;

    /**
     * Reads the bytes as non-negative, so a leading sign byte never makes the value negative.
     */
    public BigInteger toBigInteger() {
        return new BigInteger(1, this.bytes);
    }

    public DsaAlgorithm() {
        this.tag = 2;
    }

    @Override // MiteRex.AsnTagged
    public void encode(Asn1Stream stm) throws ControlException {
        stm.writeIntegerBytes(this.bytes, this.tag);
    }

    @Override // MiteRex.AsnTagged
    public void decode(Asn1Stream stm) throws ControlException {
        this.bytes = stm.readIntegerBytes();
        validateTag(stm);
    }
}
