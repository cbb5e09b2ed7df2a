package MiteRex;

/** An X.509 certificate decoded into its ASN.1 structure, with the encoding it was read from. */
public class X509Cert {
  public CertificateStructure structure = new CertificateStructure();
  private byte[] encoded = null;

  public void decode(byte[] data) throws ControlException {
    structure = new CertificateStructure();
    structure.parse(data);
    encoded = StringUtil.copy(data);
  }

  public void parseCertificate(byte[] data) throws ControlException {
    decode(data);
  }

  public byte[] encode() throws ControlException {
    return encoded != null ? encoded : structure.getEncoded();
  }
}
