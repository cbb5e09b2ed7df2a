/*
 * Decodes a DSA private key blob into the DsaKeyData fields and builds the keys from them.
 */
package EvnoTo;

import java.math.BigInteger;

public class DsaPrivateKeyReader extends DsaKeyData
{
  public DsaPrivateKeyReader(byte[] data, String provider)
  {
    DataReader reader = new DataReader(data);
    try
    {
      // Two headers precede the integers, which are read as p, g, q, y, x, each made non-negative
      // by signum 1.
      reader.skipHeader();
      reader.skipHeader();

      prime = new BigInteger(1, reader.readInteger());
      generator = new BigInteger(1, reader.readInteger());
      subprime = new BigInteger(1, reader.readInteger());
      publicY = new BigInteger(1, reader.readInteger());
      privateX = new BigInteger(1, reader.readInteger());
    }
    catch (Exception ex)
    {
      // Any decoding failure is reported as an incorrect password.
      throw new TelteTixException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(provider);
  }
}
