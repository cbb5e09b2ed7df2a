package EvnoTo;

/**
 * The events of a certificate manager component: certificates, chains, keys and stores listed,
 * and errors.
 */
public interface ComponentHost {

  public void fireCertChain(byte[] certEncoded, String certSubject, String certIssuer, String certSerialNumber, int trustStatus, int trustInfo);

  public void fireCertList(byte[] certEncoded, String certSubject, String certIssuer, String certSerialNumber, boolean hasPrivateKey);

  public void fireError(int errorCode, String description);

  public void fireKeyList(String keyContainer, int keyType, String algId, int keyLen);

  public void fireStoreList(String certStore);
}
