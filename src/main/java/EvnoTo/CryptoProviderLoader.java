/*
 * Adapts a provider class named at run time to the crypto provider interface by calling its
 * methods through reflection. The constructor instantiates the class once and keeps the object in
 * provider, which every later call targets. The list methods call no-argument methods and cast the
 * result to List. The create methods pass the algorithm name as one String argument and cast the
 * result to the expected type.
 */
package EvnoTo;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Loads external crypto providers.
 * */
public class CryptoProviderLoader extends CryptoProviderBase {

  private String className = "";
  private Object provider = null;

  private static Object invokeMethod(Object target, String methodName, Object[] args) throws CryptoException {
    try {
      int len = 0;
      // With null args this zero-length type array selects the no-argument overload.
      Class[] argTypes = new Class[len];
      if (args != null) {
        len = args.length;
        argTypes = new Class[len];
        for (int i = 0; i < len; i++) {
          // Parameter types are the arguments' runtime classes, and getMethod needs an exact
          // public match. So for a name argument the provider must declare a public method taking
          // exactly String.
          argTypes[i] = args[i].getClass();
        }
      }
      Method meth = target.getClass().getMethod(methodName, argTypes);
      return meth.invoke(target, args);
    } catch (Exception ex) {
      throw new CryptoException("Could not call method \""+
          methodName+"\": method does not exist.");
    }
  }

  private static Object createInstance(Object target, String methodName, String name, String alg) throws CryptoException {
    try {
      // The inner CryptoException's message is wrapped with the algorithm kind and name, e.g.
      // "Could not create instance of hash algorithm "sha1": ...".
      return invokeMethod(target, methodName, new Object[] {name});
    } catch (Exception ex) {
      throw new CryptoException(
          "Could not create instance of "+alg+" \""+name+"\": "+
          TelteTixException.messageOf(ex));
    }
  }

  /**
   * Instantiate a CryptoProviderLoader with the specified provider.
   *
   * @param className : Fully qualified, and case sensitive, class name
   * of the crypto provider to load.
   * */
  public CryptoProviderLoader(String className) throws Exception {
    // An unknown class name lets ClassNotFoundException escape the constructor, so no loader
    // exists without a provider object.
    Class providerClass = Class.forName(className);
    provider = instantiate(providerClass);
    this.className = className;
  }

  public String getName() {
    return className;
  }

  public List getAsymmetricNames() throws CryptoException {
    // A return value that is not a List fails this cast with ClassCastException, outside
    // invokeMethod's handling.
    return (List)invokeMethod(provider, "getAsymmetricAlgorithms", null);
  }

  public List getHashNames() throws CryptoException {
    return (List)invokeMethod(provider, "getHashAlgorithms", null);
  }

  public List getKeyedHashNames() throws CryptoException {
    return (List)invokeMethod(provider, "getKeyedHashAlgorithms", null);
  }

  public List getRandomNames() throws CryptoException {
    return (List)invokeMethod(provider, "getRandomNumberGenerators", null);
  }

  public List getSymmetricNames() throws CryptoException {
    return (List)invokeMethod(provider, "getSymmetricAlgorithms", null);
  }

  public AsymmetricAlgorithm createAsymmetric(String name) throws CryptoException {
    return (AsymmetricAlgorithm)createInstance(provider, "getAsymmetricAlgorithm", name, "asymmetric algorithm");
  }

  public HashAlgorithm createHash(String name) throws CryptoException {
    return (HashAlgorithm)createInstance(provider, "getHashAlgorithm", name, "hash algorithm");
  }

  public KeyedHashAlgorithm createKeyedHash(String name) throws CryptoException {
    return (KeyedHashAlgorithm)createInstance(provider, "getKeyedHashAlgorithm", name, "keyed hash algorithm");
  }

  public RandomSourceBase createRandom(String name) throws CryptoException {
    return (RandomSourceBase)createInstance(provider, "getRandomNumberGenerator", name, "random number generator");
  }

  public BlockCipher createSymmetric(String name) throws CryptoException {
    return (BlockCipher)createInstance(provider, "getSymmetricAlgorithm", name, "symmetric algorithm");
  }
}
