/*
 * Holds RSA key components and builds JCE keys from them in buildKeys, using the key factory from
 * CryptoKeyBase. A modulus and at least one exponent are required. The public key is made whenever
 * the public exponent is present. The private key uses the CRT form when the public exponent and
 * both primes are present, deriving any missing CRT values, and the plain modulus-plus-exponent
 * form otherwise.
 */
package EvnoTo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public abstract class RsaKeyData extends CryptoKeyBase
{
  public BigInteger publicExponent;
  public BigInteger privateExponent;
  public BigInteger modulus;
  public BigInteger coefficient;
  public BigInteger prime1;
  public BigInteger prime2;
  public BigInteger exponent1;
  public BigInteger exponent2;

  public RsaKeyData()
  {
    publicExponent = null;
    privateExponent = null;
    modulus = null;
    coefficient = null;
    prime1 = null;
    exponent2 = null;
    exponent1 = null;
    prime2 = null;
    keyType = 1;
  }

  public void buildKeys(String providerName)
    throws TelteTixException
  {
    KeyFactory factory;

    if (modulus == null)
    {
      throw new TelteTixException(280, "RSA key data contained no modulus.");
    }
    if (publicExponent == null && privateExponent == null)
    {
      throw new TelteTixException(280, "RSA key data contained no public or private values.");
    }
    try
    {
      factory = getKeyFactory("RSA", providerName);
      if (publicExponent != null)
      {
        publicKey = factory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
      }
      if (privateExponent != null)
      {
        if (publicExponent != null && prime1 != null && prime2 != null)
        {
          // Missing CRT values follow from d and the primes: with p=11, q=13, e=7, d=103 this
          // gives dP = 103 mod 10 = 3, dQ = 103 mod 12 = 7 and qInv = 13^-1 mod 11 = 6.
          if (exponent1 == null)
          {
            exponent1 = privateExponent.mod(prime1.subtract(BigInteger.ONE));
          }
          if (exponent2 == null)
          {
            exponent2 = privateExponent.mod(prime2.subtract(BigInteger.ONE));
          }
          if (coefficient == null)
          {
            coefficient = prime2.modInverse(prime1);
          }
          privateKey = factory.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient));
        }
        else
        {
          privateKey = factory.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
        }
      }
    }
    catch (Exception ex)
    {
      // Every failure inside the try, including an unknown provider or a non-invertible prime, is
      // reported as error 280 without its cause.
      throw new TelteTixException(280, "Could not validate RSA key data.");
    }
  }

}
