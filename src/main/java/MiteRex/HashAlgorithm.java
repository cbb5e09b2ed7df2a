package MiteRex;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digest base. Subclasses that compute the digest themselves (Md4Digest: MD4 has no JDK
 * provider) override reset, update and digest(); the others hand on to java.security.MessageDigest.
 * hashValue holds the last digest, hashSize its size in bits.
 */
public class HashAlgorithm {
  public int hashSize;
  public byte[] hashValue = null;
  private MessageDigest md = null;

  protected HashAlgorithm() {
  }

  /** A digest of java.security under its JDK name ("MD5", "SHA-1", "SHA-256", ...). */
  protected HashAlgorithm(String jdkName) {
    try {
      md = MessageDigest.getInstance(jdkName);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalArgumentException(jdkName);
    }
    hashSize = md.getDigestLength() * 8;
  }

  /** MD4, MD5, SHA1 and the SHA-2 digests, by name ("SHA1", "SHA-256", "sha512", ...). */
  public static HashAlgorithm getInstance(String name) throws DigestException {
    String n = name == null ? "SHA1" : name.toUpperCase().replace("-", "");
    if (n.equals("MD4")) {
      return new Md4Digest();
    } else if (n.equals("MD5")) {
      return new Md5Digest();
    } else if (n.equals("SHA1") || n.equals("SHA")) {
      return new NullCipherSink();
    }
    try {
      if (n.startsWith("SHA")) {
        return new HashAlgorithm("SHA-" + n.substring(3));
      }
    } catch (IllegalArgumentException e) {
    }
    throw new DigestException("Hash algorithm " + name + " is not supported.");
  }

  public void reset() {
    md.reset();
  }

  public void update(byte[] data, int offset, int length) {
    md.update(data, offset, length);
  }

  public byte[] digest() {
    hashValue = md.digest();
    return hashValue;
  }

  /** Hashes length bytes and copies them to output (when that is another place). */
  public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) {
    update(input, offset, length);
    if (output != null && (output != input || outputOffset != offset)) {
      System.arraycopy(input, offset, output, outputOffset, length);
    }
    return length;
  }

  /** Hashes the last bytes and finishes the digest into hashValue; returns a copy of the bytes. */
  public byte[] transformFinalBlock(byte[] input, int offset, int length) {
    update(input, offset, length);
    digest();
    byte[] copy = new byte[length];
    System.arraycopy(input, offset, copy, 0, length);
    return copy;
  }

  public byte[] computeHashRange(byte[] data, int offset, int length) throws DigestException {
    reset();
    update(data, offset, length);
    return digest();
  }

  public byte[] computeHash(byte[] data) throws DigestException {
    return computeHashRange(data, 0, data.length);
  }

  public byte[] digest(byte[] data) throws DigestException {
    return computeHash(data);
  }

  public byte[] computeHashStream(InputStream input) throws IOException, DigestException {
    reset();
    byte[] buffer = new byte[8192];
    for (int n; (n = input.read(buffer)) > 0; ) {
      update(buffer, 0, n);
    }
    return digest();
  }
}
