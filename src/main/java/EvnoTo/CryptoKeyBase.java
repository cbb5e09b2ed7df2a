package EvnoTo;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 Base class holding a JCE private and public key; the RSA and DSA key data
 classes extend it.
 */
public abstract class CryptoKeyBase
{
  public int keyType;
  public PrivateKey privateKey;
  public PublicKey publicKey;

  public CryptoKeyBase()
  {
    privateKey = null;
    publicKey = null;
    // keyType stays 0 until a subclass sets it.
    keyType = 0;
  }

  /**
   * A null or empty provider uses the default JCA provider lookup. A named provider must be
   * installed, or getInstance throws.
   */
  public static KeyFactory getKeyFactory(String algorithm, String providerName)
    throws Exception
  {
    KeyFactory factory;
    if (providerName == null || providerName.length() <= 0)
    {
      factory = KeyFactory.getInstance(algorithm);
    }
    else
    {
      factory = KeyFactory.getInstance(algorithm, providerName);
    }
    return factory;
  }

}
