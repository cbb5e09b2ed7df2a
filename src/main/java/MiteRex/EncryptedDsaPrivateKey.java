/*
 * Builds a DSA key pair from a packet buffer. After two header integers, it reads five
 * bit-length-prefixed unsigned integers. Their order here is prime, generator, subprime, public
 * value, private value.
 */
package MiteRex;

import java.math.BigInteger;

public class EncryptedDsaPrivateKey extends DsaKeyBase
{
  public EncryptedDsaPrivateKey(byte[] keyData, String provider)
  {
    // The buffer is created outside the try, so a failure during construction is not converted to
    // code 280.
    PacketBuffer buffer = new PacketBuffer(keyData);
    try
    {
      // skip the two leading header values
      buffer.readInt();
      buffer.readInt();
      // The generator is read before the subprime in this layout.
      this.prime = new BigInteger(1, buffer.readBitPrefixedBytes());
      this.generator = new BigInteger(1, buffer.readBitPrefixedBytes());
      this.subprime = new BigInteger(1, buffer.readBitPrefixedBytes());
      this.publicValue = new BigInteger(1, buffer.readBitPrefixedBytes());
      this.privateValue = new BigInteger(1, buffer.readBitPrefixedBytes());
    }
    catch (Exception ex)
    {
      // Any read failure, such as a truncated buffer, is reported with the password message.
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(provider);
  }
}
