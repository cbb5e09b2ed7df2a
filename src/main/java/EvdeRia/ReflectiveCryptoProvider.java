/*
 * Adapts any object to CryptoProvider by calling its same-named public methods through reflection.
 * The constructor loads the named class and creates an instance with its no-argument constructor.
 * Each list or factory call then looks up the method, invokes it and casts the result, so a
 * returned object of the wrong type fails with ClassCastException.
 */
package EvdeRia;

import java.util.List;

public class ReflectiveCryptoProvider extends CryptoProvider {

  private String providerName = "";
  private Object provider2 = null;

  /*
   * Looks up a public method by the runtime classes of the arguments and invokes it.
   */
  private static Object invokeMethod(Object o, String mname, Object[] args) throws CryptoException {
    // getMethod needs the exact runtime classes of the arguments, so a target declared with a
    // supertype or interface parameter is not found. Any failure, including an exception thrown by
    // the target method itself, is reported as a missing method.
    try {
      Class[] sig = new Class[0];
      if (args != null) {
        sig = new Class[args.length];
        for (int i=0; i < args.length; i++) {
          sig[i] = args[i].getClass();  // this will fail on null inputs to methods!
        }
      }

      return o.getClass().getMethod(mname, sig).invoke(o, args);
    } catch (Exception e) {
      throw new CryptoException("Could not call method \"" + mname + "\": method does not exist.");
    }
  }

  /**
   * Passes v as the single String argument, and wraps the resulting message again with the kind of
   * object and the requested name.
   */
  private static Object createInstance(Object o, String fn, String v, String t) throws CryptoException {
    try {
      return invokeMethod(o, fn, new Object[] { v });
    } catch (Exception e) {
      throw new CryptoException("Could not create instance of " + t + " \"" + v + "\": " + SnmpException.messageOf(e));
    }
  }

  /**
   * Exceptions from Class.forName or instantiation propagate, and CryptoProvider.setProvider wraps
   * them with code 202. The class name also serves as this provider's name.
   */
  public ReflectiveCryptoProvider(String cls) throws Exception {
    provider2 = CryptoProvider.newInstance(Class.forName(cls));
    providerName = cls;
  }

  public String getName() {
    return providerName;
  }

  public List getAsymmetricAlgorithms() throws CryptoException {
    return (List) invokeMethod(provider2, "getAsymmetricAlgorithms", null);
  }

  public List getHashAlgorithms() throws CryptoException {
    return (List) invokeMethod(provider2, "getHashAlgorithms", null);
  }

  public List getKeyedHashAlgorithms() throws CryptoException {
    return (List) invokeMethod(provider2, "getKeyedHashAlgorithms", null);
  }

  public List getRandomNumberGenerators() throws CryptoException {
    return (List) invokeMethod(provider2, "getRandomNumberGenerators", null);
  }

  public List getSymmetricAlgorithms() throws CryptoException {
    return (List) invokeMethod(provider2, "getSymmetricAlgorithms", null);
  }

  public AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException {
    return (AsymmetricAlgorithm) createInstance(provider2, "getAsymmetricAlgorithm", name, "asymmetric algorithm");
  }

  public HashAlgorithm getHashAlgorithm(String name) throws CryptoException {
    return (HashAlgorithm) createInstance(provider2, "getHashAlgorithm", name, "hash algorithm");
  }

  public KeyedHashAlgorithm getKeyedHashAlgorithm(String name) throws CryptoException {
    return (KeyedHashAlgorithm) createInstance(provider2, "getKeyedHashAlgorithm", name, "keyed hash algorithm");
  }

  public RandomGenerator getRandomNumberGenerator(String name) throws CryptoException {
    return (RandomGenerator) createInstance(provider2, "getRandomNumberGenerator", name, "random number generator");
  }

  public SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException {
    return (SymmetricAlgorithm) createInstance(provider2, "getSymmetricAlgorithm", name, "symmetric algorithm");
  }
}
