/*
 * An ASN.1 OBJECT IDENTIFIER (tag 6) carried as a string; decode always checks the tag and ignores
 * checkTag.
 */
package MiteRex;

public class ObjectIdentifier extends AsnElement {
    public String oid;

    public ObjectIdentifier() {
        this.tag = 6;
    }

    public void encode(Asn1Stream stream) throws ControlException {
        stream.writeOid(this.oid, this.tag);
    }

    public void decode(Asn1Stream stream) throws ControlException {
        this.oid = stream.readOid();
        checkTag(stream);
    }
}
