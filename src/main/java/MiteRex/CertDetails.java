package MiteRex;

import java.util.Vector;

/** What a certificate store reports about one certificate; CertificateInfo reads it. */
public class CertDetails {
  public byte[] encoded = ProtocolBase.EMPTY_BYTES;
  /** the store's alias of the certificate */
  public String alias = "";
  public String subject = "";
  public String issuer = "";
  public String notBefore = "";
  public String notAfter = "";
  public String serialNumber = "";
  public String version = "";
  public String keyAlgorithm = "";
  public int keySize = 0;
  public String publicKeyAlgorithm = "";
  public String signatureAlgorithm = "";
  public String signatureDigest = "";
  /** NamedData: extension OID and raw value */
  public Vector extensions = new Vector();

  public void setEncoded(byte[] encoded) {
    this.encoded = encoded == null ? ProtocolBase.EMPTY_BYTES : encoded;
  }
}
