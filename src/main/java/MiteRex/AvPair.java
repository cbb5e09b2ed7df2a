package MiteRex;

/** One entry of an NTLM target information list: id, length and value (MsvAvEOL has id 0). */
public class AvPair {
  public int id;
  public byte[] value;

  public AvPair(PacketBuffer buffer) {
    id = buffer.readShort() & 0xFFFF;
    int length = buffer.readShort() & 0xFFFF;
    value = buffer.readBytes(length);
  }
}
