package EvnoTo;

  /**
   *   The base class from which all asymmetric algorithms must inherit.
   */
  public abstract class AsymmetricAlgorithm
  {

  /**
   *   The size, in bits, of the key modulus used by the asymmetric algorithm.
   */
  public int keySize;
  /**
   * Parameters for key size. See .keySize for a description
   */
  public KeySizeRange[] parameters;

  /**
   *   Returns a new instance of the default asymmetric algorithm, RSA.
   */
  public static AsymmetricAlgorithm getInstance() throws Exception
  {
    return getInstance("RSA");
  }

  /**
   *   Returns a new instance of the specified asymmetric algorithm.
   *
   * @param algorithm Specifies the asymmetric algorithm to be used. Must be one of the following:  RSA , DSA
   */
  public static AsymmetricAlgorithm getInstance(String algorithm) throws Exception
  {
    // Names match exactly and case-sensitively; "rsa" throws, and a null name throws
    // NullPointerException.
    if (algorithm.equals("DSA")) {
      return new DsaAlgorithm();
    }
    if (algorithm.equals("RSA")) {
      return new RsaAlgorithm();
    }

    throw new Exception("Cryptographic algorithm " + algorithm + " is not supported.");
  }

  /**
   *   The type of algorithm.
   */
  public abstract String getAlgorithmType();

  /**
   *   The name of this asymmetric algorithm. Can be one of the following:  RSA , DSA .
   */
  public abstract String getAlgorithmName();

  public void setKeySize(int value) throws CryptoException
  {
    boolean match;
    // keySize is written only after the check against parameters has run.
    match = ChildKey.hasValue(parameters, value);
    if (!match) {
      ChildKey.reportInvalidValue(parameters);
    }
    keySize = value;
  }

  /**
   *
   * This is a copy of the parameters property, given in an array of
   * KeySizeRange objects.
   */
  public KeySizeRange[] getParameters()
  {
    try {
      // The array clone is a new array holding the same KeySizeRange objects. A null parameters
      // gives a NullPointerException that passes through rethrow unchanged.
      return parameters.clone();
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * The unchecked generic cast lets any Throwable, checked ones included, leave a method that
   * declares none; the return type only lets callers write throw rethrow(t).
   */
  private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }

  }
