package EvnoTo;

import java.util.Vector;

/**
 * What a certificate store tells of one certificate: its alias in the store, names, key, dates,
 * serial number, algorithms, extensions and encoded form.
 */
public class CertInfo {

  public String alias = "";
  public String subject = "";
  public String issuer = "";
  public String keyAlgorithm = "";
  public int keySize = 0;
  public String notBefore = "";
  public String notAfter = "";
  public String serialNumber = "";
  public String signatureAlgorithm = "";
  public String signatureAlgorithmOid = "";
  public String publicKeyAlgorithm = "";
  public int version = 0;
  public Vector extensions = new Vector();
  public byte[] encoded = ByteConstants.EMPTY;

  public void setEncoded(byte[] encoded) {
    this.encoded = encoded == null ? ByteConstants.EMPTY : encoded;
  }
}
