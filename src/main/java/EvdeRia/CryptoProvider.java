/*
 * Keeps one process-wide provider in a static field, starting as a DefaultCryptoProvider, and lets
 * callers replace it with another provider object or with a class name that is loaded
 * reflectively. Subclasses supply the lists of algorithm names and the factories that build
 * algorithm objects. The is* checks run a name against one of those lists and report false instead
 * of failing.
 */
package EvdeRia;

import java.util.List;
import java.util.Map;

public abstract class CryptoProvider {

  /**
   * Read by getProvider and replaced only by setProvider, which resetProvider also goes through.
   */
  private static CryptoProvider provider = new DefaultCryptoProvider();

  public static Object mapGet(Map m, Object k) {
    return m.get(k);
  }

  public static void mapPut(Map m, Object k, Object v) {
    m.put(k, v);
  }

  public static Object newInstance(Class cls) throws Exception {
    return cls.newInstance();
  }

  /**
   * Because createProvider returns a fresh default provider, this restores the built-in provider
   * whatever the flag is.
   */
  public static void resetProvider(boolean f2) {
    CryptoProvider.setProvider(CryptoProvider.createProvider(f2));
  }

  /**
   * An empty string, or one equalsIgnoreCaseStr accepts as the default provider's name, selects a
   * new DefaultCryptoProvider, and any other string is taken as a class name. Values of any other
   * type leave the current provider unchanged.
   */
  public static void setProvider(Object v) {
    if (v instanceof CryptoProvider) {
      provider = (CryptoProvider) v;
    } else if (v instanceof String) {
      String cp = (String) v;
      if ((cp == null) || (cp.length() == 0) || ByteUtils.equalsIgnoreCaseStr(cp, "/n software Default Crypto Provider")) {
        provider = new DefaultCryptoProvider();
      } else {
        try {
          provider = new ReflectiveCryptoProvider(cp);
        } catch (Exception x) {
          // If loading fails the assignment never happens, so the previous provider stays current,
          // and the cause is wrapped with code 202.
          throw new SnmpException(x, 202, "Could not set default crypto provider: " + SnmpException.messageOf(x));
        }
      }
    }
  }

  public static CryptoProvider getProvider() {
    return provider;
  }

  /**
   * The flag is not read, and each call returns a fresh DefaultCryptoProvider.
   */
  public static CryptoProvider createProvider(boolean f2) {
    return new DefaultCryptoProvider();
  }

  /**
   * Linear scan that stops at the first list entry AlgorithmMatcher accepts for the name; each
   * entry is cast to String.
   */
  private boolean containsName(List p, String name) {
    for (int i=0; i < p.size(); i++) {
      if (AlgorithmMatcher.matches(name, (String) p.get(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Any exception, such as a failure to fetch the list from a reflective provider, becomes false,
   * so callers cannot tell an error from an unsupported name. The four checks below work the same
   * way on their own lists.
   */
  public boolean isAsymmetric(String name) {
    try {
      return containsName(getAsymmetricAlgorithms(), name);
    } catch (Exception e) {
      return false;
    }
  }

  public boolean isHash(String name) {
    try {
      return containsName(getHashAlgorithms(), name);
    } catch (Exception e) {
      return false;
    }
  }

  public boolean isKeyedHash(String name) {
    try {
      return containsName(getKeyedHashAlgorithms(), name);
    } catch (Exception e) {
      return false;
    }
  }

  public boolean isRandomGenerator(String name) {
    try {
      return containsName(getRandomNumberGenerators(), name);
    } catch (Exception e) {
      return false;
    }
  }

  public boolean isSymmetric(String name) {
    try {
      return containsName(getSymmetricAlgorithms(), name);
    } catch (Exception e) {
      return false;
    }
  }

  public abstract String getName();

  public abstract List getAsymmetricAlgorithms() throws CryptoException;

  public abstract List getHashAlgorithms() throws CryptoException;

  public abstract List getKeyedHashAlgorithms() throws CryptoException;

  public abstract List getRandomNumberGenerators() throws CryptoException;

  public abstract List getSymmetricAlgorithms() throws CryptoException;

  public abstract AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException;

  public abstract HashAlgorithm getHashAlgorithm(String name) throws CryptoException;

  public abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoException;

  public abstract RandomGenerator getRandomNumberGenerator(String name) throws CryptoException;

  public abstract SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException;
}
