/*
 * Supplies the built-in algorithm names and builds the matching algorithm objects. The constructor
 * fills five name lists once, and the list getters hand out those same Vector objects, so a caller
 * that changes one changes what this provider reports to CryptoProvider's is* checks. Each factory
 * lowercases the requested name and compares it for exact equality with the names it knows. Every
 * call returns a new object, so no algorithm instance is shared between callers.
 */
package EvdeRia;

import java.util.List;
import java.util.Vector;

/**
 * Built-in provider backed by the algorithm classes of this package.
 */

public class DefaultCryptoProvider extends CryptoProvider {
  /**
   * CryptoProvider.setProvider compares strings against this same text, so passing this name there
   * installs a fresh default provider.
   */
  public static final String DEFAULT_NAME = "/n software Default Crypto Provider";

  private List asymmetricAlgorithms = new Vector();
  private List hashAlgorithms = new Vector();
  private List keyedHashAlgorithms = new Vector();
  private List randomGenerators = new Vector();
  private List symmetricAlgorithms = new Vector();

  public DefaultCryptoProvider() {
    super();

    // These lists drive the is* checks, while the factories below match names on their own. A name
    // added here without a matching factory branch is reported as supported but fails to build.
    asymmetricAlgorithms.add("rsa");
    asymmetricAlgorithms.add("dsa");

    hashAlgorithms.add("sha1");
    hashAlgorithms.add("md2");
    hashAlgorithms.add("md4");
    hashAlgorithms.add("md5");
    hashAlgorithms.add("md5sha1");

    keyedHashAlgorithms.add("hmacsha1");
    keyedHashAlgorithms.add("hmacmd5");

    randomGenerators.add("rng");

    symmetricAlgorithms.add("aes");
    // Two spellings of the same cipher; getSymmetricAlgorithm maps both to TripleDesAlgorithm.
    symmetricAlgorithms.add("3des");
    symmetricAlgorithms.add("tripledes");
    symmetricAlgorithms.add("des");
  }

  public String getName() {
    return DEFAULT_NAME;
  }

  public List getAsymmetricAlgorithms() {
    return asymmetricAlgorithms;
  }

  public List getHashAlgorithms() {
    return hashAlgorithms;
  }

  public List getKeyedHashAlgorithms() {
    return keyedHashAlgorithms;
  }

  public List getRandomNumberGenerators() {
    return randomGenerators;
  }

  public List getSymmetricAlgorithms() {
    return symmetricAlgorithms;
  }

  public AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException {
    // A null name throws NullPointerException here. For example, "RSA" and "rsa" both match, while
    // an unknown name reaches the CryptoException below, which quotes it in its original case.
    String lower = name.toLowerCase();
    if (lower.equals("rsa")) {
      return new RsaCryptoProvider();
    } else if (lower.equals("dsa")) {
      return new DsaAlgorithm();
    }
    throw new CryptoException("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
  }

  public HashAlgorithm getHashAlgorithm(String name) throws CryptoException {
    String lower = name.toLowerCase();
    if (lower.equals("sha1")) {
      return new Sha1Hash();
    } else if (lower.equals("md2")) {
      return new Md2Hash();
    } else if (lower.equals("md4")) {
      return new Md4Hash();
    } else if (lower.equals("md5")) {
      return new Md5Hash();
    } else if (lower.equals("md5sha1")) {
      return new Md5Sha1Hash();
    }
    throw new CryptoException("Could not create hash algorithm: \"" + name + "\" not supported.");
  }

  public KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoException {
    String lower = name.toLowerCase();
    if (lower.equals("hmacsha1")) {
      return new HmacSha1();
    } else if (lower.equals("hmacmd5")) {
      return new HmacMd5();
    }
    throw new CryptoException("Could not create keyed hash algorithm: \"" + name + "\" not supported.");
  }

  public RandomGenerator getRandomNumberGenerator(String name) throws CryptoException {
    // Only "rng", in any letter case, is accepted.
    if (name.toLowerCase().equals("rng")) {
      return new SecureRandomGenerator();
    }
    throw new CryptoException("Could not create random number generator: \"" + name + "\" not supported.");
  }

  public SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException {
    String lower = name.toLowerCase();
    if (lower.equals("aes")) {
      return new AesAlgorithm();
    } else if (lower.equals("3des") || lower.equals("tripledes")) {
      return new TripleDesAlgorithm();
    } else if (lower.equals("des")) {
      return new DesAlgorithm();
    }
    throw new CryptoException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
  }
}
