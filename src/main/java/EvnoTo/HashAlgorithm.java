package EvnoTo;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash: data goes in through hashCore (transformBlock and its other names), hashFinal ends it.
 * getInstance hands the named digests on to java.security.
 */
public abstract class HashAlgorithm {

  public int hashSize = 0;
  public byte[] hashValue = null;

  public abstract void hashCore(byte[] data, int offset, int count) throws CryptoException;

  public abstract byte[] hashFinal() throws CryptoException;

  public abstract void reset() throws CryptoException;

  public void initialize() throws CryptoException {
    reset();
  }

  /** Hashes the block; copies it to output when output is another array. Returns count. */
  public int transformBlock(byte[] input, int offset, int count, byte[] output, int outOffset) throws CryptoException {
    hashCore(input, offset, count);
    if (output != null && output != input && outOffset + count <= output.length) System.arraycopy(input, offset, output, outOffset, count);
    return count;
  }

  public int process(byte[] input, int offset, int count, byte[] output, int outOffset) throws CryptoException {
    return transformBlock(input, offset, count, output, outOffset);
  }

  public void update(byte[] input, int offset, int count) throws CryptoException {
    hashCore(input, offset, count);
  }

  /** Hashes the last block and ends the hash; the value is in hashValue. */
  public byte[] transformFinalBlock(byte[] input, int offset, int count) throws CryptoException {
    hashCore(input, offset, count);
    hashValue = hashFinal();
    reset();
    return StringUtil.subArray(input, offset, count);
  }

  public byte[] computeHash(byte[] data) throws CryptoException {
    return computeHashRange(data, 0, data.length);
  }

  public byte[] digest(byte[] data) throws CryptoException {
    return computeHash(data);
  }

  public byte[] computeHashRange(byte[] data, int offset, int count) throws CryptoException {
    hashCore(data, offset, count);
    hashValue = hashFinal();
    reset();
    return hashValue;
  }

  public byte[] computeRangeHash(byte[] data, int offset, int count) throws CryptoException {
    return computeHashRange(data, offset, count);
  }

  public byte[] computeHashStream(InputStream in) throws CryptoException, IOException {
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) hashCore(buf, 0, n);
    hashValue = hashFinal();
    reset();
    return hashValue;
  }

  public byte[] computeStreamHash(InputStream in) throws CryptoException, IOException {
    return computeHashStream(in);
  }

  /** Ends the hash started by transformBlock and returns its value. */
  public byte[] finish() throws CryptoException {
    return transformFinalBlock(new byte[0], 0, 0) == null ? null : hashValue;
  }

  /** MD5, SHA1 (SHA-1), SHA256, SHA384, SHA512 and MD5SHA1 (both, 36 bytes). */
  public static HashAlgorithm getInstance(String name) throws CryptoException {
    String n = name == null ? "" : name.toUpperCase().replace("-", "");
    if (n.equals("MD5SHA1")) return new IntSetting();
    if (n.equals("SHA1") || n.equals("SHA")) return new Sha1Digest();
    if (n.equals("MD5")) return new Md5Digest();
    if (n.equals("MD2") || n.equals("SHA256") || n.equals("SHA384") || n.equals("SHA512")) {
      return new JdkHash(n.startsWith("SHA") ? "SHA-" + n.substring(3) : n);
    }
    throw new CryptoException("Hash algorithm " + name + " is not supported.");
  }

  public static HashAlgorithm create(String name) throws CryptoException {
    return getInstance(name);
  }

  public static HashAlgorithm fromName(String name) throws CryptoException {
    return getInstance(name);
  }

  /** A digest of java.security under its JDK name. */
  public static class JdkHash extends HashAlgorithm {
    private final MessageDigest md;

    public JdkHash(String jdkName) {
      try {
        md = MessageDigest.getInstance(jdkName);
      } catch (NoSuchAlgorithmException e) {
        throw new TelteTixException(e, TelteTixException.SYSTEM_ERROR, "Hash algorithm " + jdkName + " is not supported.");
      }
      hashSize = md.getDigestLength();
    }

    public void hashCore(byte[] data, int offset, int count) {
      md.update(data, offset, count);
    }

    public byte[] hashFinal() {
      return hashValue = md.digest();
    }

    public void reset() {
      md.reset();
    }
  }
}
