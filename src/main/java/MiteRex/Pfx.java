package MiteRex;

/** PKCS#12 PFX: SEQUENCE of version (3), the authenticated safe (a ContentInfo) and the optional MAC data. */
public class Pfx extends AsnElement {
  public AsnInteger version = new AsnInteger();
  public Pkcs7ContentInfo authSafe = new Pkcs7ContentInfo();
  /** the MacData SEQUENCE, null when absent */
  public AsnElement macData = null;

  public Pfx() {
    this.tag = 0x30;
  }

  public void encode(Asn1Stream stream) throws ControlException {
    Asn1Stream inner = new Asn1Stream();
    version.encode(inner);
    authSafe.encode(inner);
    if (macData != null) {
      macData.encode(inner);
    }
    inner.tag = this.tag;
    stream.writeElement(inner.toByteArray(), inner.tag);
  }

  public void decode(Asn1Stream stream) throws ControlException {
    Asn1Stream inner = stream.readSequence();
    checkType(inner);
    version.decode(inner);
    authSafe.decode(inner);
    if (!inner.atEnd()) {
      macData = new AsnElement();
      macData.tag = 0x30;
      macData.decode(inner);
    }
  }
}
