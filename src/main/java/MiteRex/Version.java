package MiteRex;

/** DigestInfo: SEQUENCE of the digest algorithm and the digest (the MAC of a PKCS#12 MacData). */
public class Version extends AsnElement {
  public AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
  public OctetString digest = new OctetString();

  public Version() {
    this.tag = 0x30;
  }

  public void encode(Asn1Stream stream) throws ControlException {
    Asn1Stream inner = new Asn1Stream();
    digestAlgorithm.encode(inner);
    digest.encode(inner);
    stream.writeElement(inner.toByteArray(), this.tag);
  }

  public void decode(Asn1Stream stream) throws ControlException {
    Asn1Stream inner = stream.readSequence();
    checkType(inner);
    digestAlgorithm.decode(inner);
    digest.decode(inner);
  }
}
