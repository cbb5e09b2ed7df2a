package EvnoTo;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A certificate store as the certificate classes use it: loaded from its type, data and password,
 * then asked for its certificates and keys by alias.
 */
public interface CertStore {

  public void loadStore(int storeType, byte[] storeData, String password);

  public CertInfo getCertificateInfo(String subject, byte[] thumbprint);

  public StoredCertificate[] getCertificateChain(String alias);

  public Certificate[] getCertificates(String alias);

  public String getContainerName(String alias);

  public int getKeyType();

  public PrivateKey getPrivateKey(String alias, String keyPassword);

  public String getPrivateKeyString(String alias, String password);

  public PublicKey getPublicKey(String alias, byte[] keyThumbprint);

  public String getPublicKeyString(String alias, byte[] keyThumbprint);

  public X509Certificate getX509Certificate();

  public void setCertificate(X509Certificate certificate);

  public boolean hasPrivateKey(String alias);

  public void removeKey(String alias);

  public void setPrivateKeyEntry(String alias, Certificate certificate, PrivateKey key, String keyPassword, Certificate[] chain);

  public void exportCertificates(CertManager certList) throws Exception;
}
