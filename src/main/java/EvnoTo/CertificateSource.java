package EvnoTo;

/**
 * A certificate store whose data is set in one piece (setData, parseCertificate) and whose type
 * and password are properties.
 */
public interface CertificateSource {

  public void setData(byte[] cert, int offset, int len);

  public void setStoreType(int storeType);

  public void setPassword(String password);
}
