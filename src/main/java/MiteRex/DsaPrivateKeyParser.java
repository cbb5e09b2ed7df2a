package MiteRex;

import java.math.BigInteger;

public class DsaPrivateKeyParser extends DsaKeyBase
{
  public DsaPrivateKeyParser(PacketBuffer buffer, String provider)
  {
    try
    {
      // Reads p, q, g and y in that order. Because x stays null, buildKeys produces only a public
      // key.
      this.prime = new BigInteger(1, buffer.readLengthPrefixedBytes());
      this.subprime = new BigInteger(1, buffer.readLengthPrefixedBytes());
      this.generator = new BigInteger(1, buffer.readLengthPrefixedBytes());
      this.publicValue = new BigInteger(1, buffer.readLengthPrefixedBytes());
    }
    catch (Exception ex)
    {
      throw new ControlException(280, "Error decoding key: password was incorrect.");
    }
    buildKeys(provider);
  }
}
