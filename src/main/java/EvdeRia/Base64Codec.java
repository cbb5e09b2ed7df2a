package EvdeRia;

import java.util.Base64;

/**
 * Byte codec over the JDK's java.util.Base64 and hex: operation 1 is base64, operation 8 is hex.
 * processStreaming encodes the input into streamResult; processAll runs operation 1 as an encode
 * and operation 8 as a decode into result, as ByteUtils' callers use them.
 */
public class Base64Codec {

  public int operation = 1;
  public boolean flushAtEnd = true;
  public boolean streaming = false;
  public byte[] result = TextConstants.EMPTY_BYTES;
  public byte[] streamResult = TextConstants.EMPTY_BYTES;
  private ByteAccumulator input = new ByteAccumulator();

  public Base64Codec(Object owner, Object syncObject) {
  }

  public void appendInput(byte[] value, int offset, int length) {
    input.append(value, offset, length);
  }

  public void setInput(byte[] value, int offset, int length) {
    input = new ByteAccumulator().append(value, offset, length);
  }

  public void processAll() throws SnmpException {
    byte[] in = input.toByteArray();
    try {
      result = (operation == 8) ? hexDecode(in) : Base64.getEncoder().encode(in);
    } catch (RuntimeException e) {
      throw new SnmpException(EngineBase.ERROR_INVALID_DATA, "Invalid encoded data.");
    }
  }

  public void processStreaming() throws SnmpException {
    byte[] in = input.toByteArray();
    streamResult = (operation == 8) ? hexEncode(in) : Base64.getEncoder().encode(in);
  }

  /**
   * Base64 of value; format breaks the text into MIME lines.
   */
  public static byte[] encode(byte[] value, boolean format) {
    return (format ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(value);
  }

  private static byte[] hexEncode(byte[] in) {
    byte[] out = new byte[in.length * 2];
    for (int i = 0; i < in.length; i++) {
      out[2 * i] = (byte) Character.forDigit((in[i] >> 4) & 0xF, 16);
      out[2 * i + 1] = (byte) Character.forDigit(in[i] & 0xF, 16);
    }
    return out;
  }

  private static byte[] hexDecode(byte[] in) {
    if (in.length % 2 != 0) {
      throw new IllegalArgumentException("odd hex length");
    }
    byte[] out = new byte[in.length / 2];
    for (int i = 0; i < out.length; i++) {
      int hi = Character.digit(in[2 * i], 16), lo = Character.digit(in[2 * i + 1], 16);
      if (hi < 0 || lo < 0) {
        throw new IllegalArgumentException("not hex");
      }
      out[i] = (byte) ((hi << 4) | lo);
    }
    return out;
  }
}
