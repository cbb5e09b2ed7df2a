/*
 * Holds DSA domain parameters and key values that subclasses fill from different encodings, and
 * turns them into JCA key objects for a chosen provider. buildKeys needs the prime, subprime and
 * generator, plus at least one of the public or private value. It derives a missing public value
 * from the private one and asks a key factory for the keys. Any failure during key creation is
 * reported as ControlException code 280.
 */
package MiteRex;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public abstract class DsaKeyBase extends AbstractKey
{
  public BigInteger privateValue = null;
  public BigInteger prime = null;
  public BigInteger subprime = null;
  public BigInteger generator = null;
  public BigInteger publicValue = null;
  public DsaKeyBase()
  {
    super.keyType = 2;
  }
  public void buildKeys(String provider)
  {
    // Precondition: all three domain parameters must be set, and at least one of the two values;
    // otherwise code 280 is thrown before any key work.
    if ((this.prime == null) || (this.subprime == null) || (this.generator == null))
      throw new ControlException(280, "DSA key data is missing one or more parameters.");
    if ((this.publicValue == null) && (this.privateValue == null))
      throw new ControlException(280, "DSA key data contained no public or private values.");
    // derive the public value from the private one when it is absent
    if (this.publicValue == null)
      this.publicValue = this.generator.modPow(this.privateValue, this.prime);
    KeyFactory factory = null;
    try
    {
      factory = getKeyFactory("DSA", provider);
      // By this point publicValue is never null, so a public key is always built. For example,
      // generator 2, private value 3 and prime 11 give the public value 2^3 mod 11 = 8.
      if (this.publicValue != null)
        super.publicKey = factory.generatePublic(new DSAPublicKeySpec(this.publicValue, this.prime, this.subprime, this.generator));
      // The private key is built only when a private value was supplied.
      if (this.privateValue != null)
        super.privateKey = factory.generatePrivate(new DSAPrivateKeySpec(this.privateValue, this.prime, this.subprime, this.generator));
    }
    catch (Exception ex)
    {
      // Any exception from the factory lookup or from key generation becomes this single message,
      // and the original cause is not passed on.
      throw new ControlException(280, "Could not validate DSA key data.");
    }
  }
}
