/*
 * Builds an RSA public key from two length-prefixed unsigned integers in a packet buffer: the
 * public exponent first, then the modulus.
 */
package MiteRex;

import java.math.BigInteger;

public class RsaPublicKeyParser extends RsaKey
{
  public RsaPublicKeyParser(PacketBuffer buffer, String provider)
  {
    try
    {
      this.publicExponent = new BigInteger(1, buffer.readLengthPrefixedBytes());
      this.modulus = new BigInteger(1, buffer.readLengthPrefixedBytes());
    }
    catch (Exception ex)
    {
      // Any read failure becomes code 280, with the password message.
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(provider);
  }
}
