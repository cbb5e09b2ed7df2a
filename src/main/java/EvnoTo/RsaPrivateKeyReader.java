/*
 * Decodes an RSA private key blob into the RsaKeyData fields and builds the keys.
 */
package EvnoTo;

import java.math.BigInteger;

public class RsaPrivateKeyReader extends RsaKeyData
{
  public RsaPrivateKeyReader(byte[] data, String provider)
  {
    try
    {
      DataReader reader = new DataReader(data);
      // After one header, integers are read as e, d, n, coefficient, p and q, all non-negative;
      // exponent1 and exponent2 stay null for buildKeys to derive.
      reader.skipHeader();

      publicExponent = new BigInteger(1, reader.readInteger());
      privateExponent = new BigInteger(1, reader.readInteger());
      modulus = new BigInteger(1, reader.readInteger());
      coefficient = new BigInteger(1, reader.readInteger());
      prime1 = new BigInteger(1, reader.readInteger());
      prime2 = new BigInteger(1, reader.readInteger());
    }
    catch (Exception ex)
    {
      // Any decoding failure is reported as an incorrect password.
      throw new TelteTixException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(provider);
  }
}
