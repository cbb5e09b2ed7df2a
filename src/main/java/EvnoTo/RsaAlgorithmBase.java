package EvnoTo;

  /**
   *   Performs RSA encryption and decryption.
   */
  public abstract class RsaAlgorithmBase extends AsymmetricAlgorithm
  {

  /**
   *   Creates a new instance of the default RSA implementation.
   */
  public static AsymmetricAlgorithm getInstance() throws CryptoException
  {
    // Static methods hide those in AsymmetricAlgorithm; which one runs depends on the class named
    // in the call. These throw CryptoException instead of Exception.
    return getInstance("RSA");
  }

  /**
   *   Creates a new instance of a specified RSA implementation.
   *
   * @param impl Specifies which implementation class to use. Currently only RSA is supported.
   */
  public static AsymmetricAlgorithm getInstance(String impl) throws CryptoException
  {
    // Exact, case-sensitive match; any other name throws CryptoException, and null throws
    // NullPointerException.
    if (impl.equals("RSA")) {
      return new RsaAlgorithm();
    }

    throw new CryptoException("RSA implementation " + impl + " is not supported.");
  }

  /**
   *   Encrypts data.
   *
   * @param data The data to encrypt.
   */
  public abstract byte[] encrypt(byte[] data) throws CryptoException;
  /**
   *   Decrypts data.
   *
   * @param data The data to decrypt.
   */
  public abstract byte[] decrypt(byte[] data) throws CryptoException;
  /**
   *   Exports this instance's key.
   *
   * @param isPrivate Whether or not to export the private key.
   */
  public abstract RsaKeyParts exportKey(boolean isPrivate) throws CryptoException;
  /**
   *   Imports the specified key into this instance.
   *
   * @param keyParts The key to import.
   */
  public abstract void importKey(RsaKeyParts keyParts) throws CryptoException;

  }
