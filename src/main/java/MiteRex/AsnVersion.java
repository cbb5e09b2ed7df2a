/*
 * Holds an INTEGER element with tag 2 as an int. Encode writes value4 under this tag. Decode reads
 * the integer first and checks the tag afterwards.
 */
package MiteRex;

public class AsnVersion extends AsnTagged {
    public int value4;

    public AsnVersion() {
        this.tag = 2;
    }

    @Override // MiteRex.AsnTagged
    public void encode(Asn1Stream stm) throws ControlException {
        stm.writeInteger(this.value4, this.tag);
    }

    @Override // MiteRex.AsnTagged
    public void decode(Asn1Stream stm) throws ControlException {
        this.value4 = stm.readInteger();
        validateTag(stm);
    }
}
