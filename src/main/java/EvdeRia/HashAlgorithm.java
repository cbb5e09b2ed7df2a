package EvdeRia;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * A message digest, handed on to the JDK's MessageDigest of the given name.
 */
public abstract class HashAlgorithm {

  private String jdkName;

  protected HashAlgorithm(String jdkName) {
    this.jdkName = jdkName;
  }

  public static HashAlgorithm create(String name) throws CryptoException {
    return CryptoProvider.getProvider().getHashAlgorithm(name);
  }

  protected MessageDigest digest() throws CryptoException {
    try {
      return MessageDigest.getInstance(jdkName);
    } catch (Exception e) {
      throw new CryptoException("Hash algorithm " + jdkName + " is not available.");
    }
  }

  public byte[] hash(byte[] data) throws CryptoException {
    return hashRange(data, 0, data.length);
  }

  public byte[] hashRange(byte[] data, int start, int count) throws CryptoException {
    MessageDigest md = digest();
    md.update(data, start, count);
    return md.digest();
  }

  public byte[] hashStream(InputStream in) throws CryptoException, IOException {
    MessageDigest md = digest();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) {
      md.update(buf, 0, n);
    }
    return md.digest();
  }
}
