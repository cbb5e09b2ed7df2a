/*
 * Declares the operations of a certificate and key store. They cover loading a store from a type,
 * data and password, and finding certificates by storage tag or encoded bytes. They also read and
 * encode public and private keys, list certificate infos, and add or delete entries. Most lookups
 * are addressed by a storage tag or alias string.
 */
package MiteRex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public interface CertificateStore {
  void addCertificate(String tag, java.security.cert.Certificate certificate, java.security.PrivateKey privateKey, String password,
      Certificate[] chain);

  Certificate[] getCertificateChain(String storageTag);

  CertificateInfo[] getAllCertificateInfos() throws Exception;

  void deleteCertificate(String storageTag);

  CertDetails getCertDetails(String storageTag, byte[] certificateBytes);

  CertificateInfo[] getCertificateInfos(String certStoreType);

  X509Certificate getCertificate();

  int getKeyType();

  String getPrivateKeyEncoding(String name, String password);

  boolean hasPrivateKey(String alias);

  String getKeyPassword(String alias);

  String findAlias(String alias);

  PrivateKey getKey(String alias, String password);

  String getPublicKeyEncoding(String storageTag, byte[] certificateBytes);

  PublicKey getPublicKeyFor(String name, byte[] data);

  void load(int storeType, byte[] storeData, String storePassword);

  void setCertificate(X509Certificate value);
}
