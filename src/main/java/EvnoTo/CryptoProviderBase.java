package EvnoTo;

import java.util.List;

/**
 * A crypto provider: the names of the algorithms it has, and instances of them by name.
 */
public abstract class CryptoProviderBase {

  public abstract String getName();

  public abstract List getAsymmetricNames() throws CryptoException;

  public abstract List getHashNames() throws CryptoException;

  public abstract List getKeyedHashNames() throws CryptoException;

  public abstract List getRandomNames() throws CryptoException;

  public abstract List getSymmetricNames() throws CryptoException;

  public abstract AsymmetricAlgorithm createAsymmetric(String name) throws CryptoException;

  public abstract HashAlgorithm createHash(String name) throws CryptoException;

  public abstract KeyedHashAlgorithm createKeyedHash(String name) throws CryptoException;

  public abstract RandomSourceBase createRandom(String name) throws CryptoException;

  public abstract BlockCipher createSymmetric(String name) throws CryptoException;

  /** A new instance of the class, by its public no-argument constructor. */
  public static Object instantiate(Class c) throws Exception {
    return c.getDeclaredConstructor().newInstance();
  }
}
