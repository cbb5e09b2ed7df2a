package MiteRex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the certificate stores: base64 bodies, store files, JDK key stores and certificates,
 * and the decryption of PEM (DEK-Info) and SSH2 private keys, handed on to java.security and
 * javax.crypto. MemoryStore builds on it.
 */
public class CryptoUtil extends ProtocolBase {

  public CryptoUtil(Object lock) {
    super(lock);
  }

  /** Releases the object; with resetState its state is cleared by the subclass. */
  public void release(boolean resetState) {
  }

  /** Decodes base64 text, line breaks aside; DER data (a SEQUENCE) is already decoded and stays. */
  public static byte[] decodeBase64(byte[] data) {
    if (ByteUtil.isRaw(data)) {
      return data;
    }
    try {
      return java.util.Base64.getMimeDecoder().decode(data);
    } catch (IllegalArgumentException e) {
      throw new ControlException(271, "Cannot open certificate store: bad base64 data.");
    }
  }

  public static byte[] readFile(String name) {
    try {
      return Files.readAllBytes(new File(name).toPath());
    } catch (Exception e) {
      throw new ControlException(303, "Could not open file (" + name + ").");
    }
  }

  public static X509Certificate parseCertificate(byte[] data) {
    try {
      return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
    } catch (Exception e) {
      throw new ControlException(271, "Cannot open certificate store: " + ControlException.messageOf(e));
    }
  }

  /** Store types 2 and 3 are PKCS#12 files and blobs, the others Java key stores. */
  public static KeyStore createKeyStore(int storeType, String provider) throws Exception {
    String type = (storeType == 2 || storeType == 3) ? "PKCS12" : "JKS";
    return (provider == null || provider.length() == 0) ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
  }

  /** The short name of a distinguished name attribute OID, or null. */
  public static String oidToName(String oid) {
    String[][] names = {{"2.5.4.3", "CN"}, {"2.5.4.6", "C"}, {"2.5.4.7", "L"}, {"2.5.4.8", "S"}, {"2.5.4.9", "STREET"},
        {"2.5.4.10", "O"}, {"2.5.4.11", "OU"}, {"2.5.4.12", "T"}, {"1.2.840.113549.1.9.1", "E"}, {"0.9.2342.19200300.100.1.25", "DC"}};
    for (int i = 0; i < names.length; i++) {
      if (names[i][0].equals(oid)) {
        return names[i][1];
      }
    }
    return null;
  }

  /**
   * Decrypts a private key. PEM (ssh2 false): algorithm and iv from the DEK-Info header
   * (DES-CBC, DES-EDE3-CBC, AES-128/192/256-CBC), key from the password by OpenSSL's MD5 key
   * derivation with the first 8 IV bytes as salt; no algorithm means the key is not encrypted.
   * SSH2 (ssh2 true): algorithm "none" or "3des-cbc" with the key MD5(p) || MD5(p || MD5(p)) and
   * a zero IV.
   */
  public static byte[] decryptKey(byte[] data, String password, String algorithm, byte[] iv, boolean ssh2) {
    if (algorithm == null || algorithm.length() == 0 || algorithm.equalsIgnoreCase("none")) {
      return data;
    }
    try {
      String a = algorithm.toUpperCase();
      byte[] pass = StringUtil.toBytes(password == null ? "" : password);
      String jdk;
      int keyLen;
      int blockLen = 8;
      if (a.startsWith("AES-")) {
        jdk = "AES";
        keyLen = Integer.parseInt(a.substring(4, 7)) / 8;
        blockLen = 16;
      } else if (a.startsWith("DES-EDE3") || a.startsWith("3DES")) {
        jdk = "DESede";
        keyLen = 24;
      } else if (a.startsWith("DES")) {
        jdk = "DES";
        keyLen = 8;
      } else {
        throw new ControlException(280, "Unsupported key encryption algorithm: " + algorithm);
      }
      byte[] key = new byte[keyLen];
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      byte[] block = new byte[0];
      for (int pos = 0; pos < keyLen; ) {
        md5.update(ssh2 ? pass : block);
        md5.update(ssh2 ? block : pass);
        if (!ssh2) {
          md5.update(iv, 0, 8);
        }
        block = md5.digest();
        int n = Math.min(block.length, keyLen - pos);
        System.arraycopy(block, 0, key, pos, n);
        pos += n;
      }
      Cipher c = Cipher.getInstance(jdk + "/CBC/" + (ssh2 ? "NoPadding" : "PKCS5Padding"));
      c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, jdk), new IvParameterSpec(ssh2 ? new byte[blockLen] : iv));
      return c.doFinal(data);
    } catch (ControlException e) {
      throw e;
    } catch (Exception e) {
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
  }
}
