/*
 * Holds the DSA domain parameters and key values, and buildKeys turns them into JCE public and
 * private keys through the key factory from CryptoKeyBase; subclasses fill the fields and then
 * call buildKeys.
 */
package EvnoTo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public abstract class DsaKeyData extends CryptoKeyBase
{
  public BigInteger subprime;
  public BigInteger privateX;
  public BigInteger publicY;
  public BigInteger generator;
  public BigInteger prime;

  public DsaKeyData()
  {
    subprime = null;
    privateX = null;
    publicY = null;
    generator = null;
    prime = null;
    keyType = 2;
  }

  public void buildKeys(String providerName)
  {
    if (prime == null || subprime == null || generator == null)
    {
      throw new TelteTixException(280, "DSA key data is missing one or more parameters.");
    }
    if (publicY == null && privateX == null)
    {
      throw new TelteTixException(280, "DSA key data contained no public or private values.");
    }
    // With only x present, y is derived as g^x mod p; for example g=2, x=3, p=11 gives y=8.
    if (publicY == null)
    {
      publicY = generator.modPow(privateX, prime);
    }
    try
    {
      KeyFactory factory = getKeyFactory("DSA", providerName);
      if (publicY != null)
      {
        publicKey = factory.generatePublic(new DSAPublicKeySpec(publicY, prime, subprime, generator));
      }
      if (privateX != null)
      {
        privateKey = factory.generatePrivate(new DSAPrivateKeySpec(privateX, prime, subprime, generator));
      }
    }
    catch (Exception ex)
    {
      // Every factory or spec failure, including an unknown provider name, surfaces as the same
      // error 280 without its cause.
      throw new TelteTixException(280, "Could not validate DSA key data.");
    }
  }
}
