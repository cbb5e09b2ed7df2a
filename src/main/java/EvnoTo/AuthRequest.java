package EvnoTo;

/**
 * The coder the digest authenticator hashes and encodes with. codec selects the codec (1 Base64, 2
 * quoted-printable, 3 URL, 6 MD5, 7 SHA-1, 8 hex): setPlain(data) then encode() encodes data into
 * encoded; setCoded(data) then decode() decodes data into decoded.
 */
public class AuthRequest {

  /** The streams the MIME engine codes part bodies between (encodeBase64 ... decodeQuotedPrintable). */
  public java.io.InputStream input;
  public java.io.OutputStream output;

  public int codec = 0;
  public byte[] encoded = ByteConstants.EMPTY;
  public byte[] decoded = ByteConstants.EMPTY;
  private byte[] plain = ByteConstants.EMPTY;
  private byte[] coded = ByteConstants.EMPTY;

  public AuthRequest(Object owner, Object context) {
  }

  public void setPlain(byte[] data) {
    plain = data == null ? ByteConstants.EMPTY : data;
  }

  public void encode() throws TelteTixException {
    encoded = StringUtil.encode(codec, plain);
  }

  public void setCoded(byte[] data) {
    coded = data == null ? ByteConstants.EMPTY : data;
  }

  public void decode() throws TelteTixException {
    decoded = StringUtil.decode(codec, coded);
  }

  /** Base64 of the input to the output, in lines of 76 characters. */
  public void encodeBase64() throws java.io.IOException {
    output.write(java.util.Base64.getMimeEncoder().encode(input.readAllBytes()));
  }

  public void decodeBase64() throws java.io.IOException {
    output.write(StringUtil.decode(1, input.readAllBytes()));
  }

  public void encodeQuotedPrintable() throws java.io.IOException {
    output.write(StringUtil.encode(2, input.readAllBytes()));
  }

  public void decodeQuotedPrintable() throws java.io.IOException {
    output.write(StringUtil.decode(2, input.readAllBytes()));
  }

  /** The byte written as two hex digits at offset (an escape of an LDAP filter: "\\2a" is 0x2A). */
  public static int hexValue(byte[] b, int offset) {
    return Integer.parseInt(new String(b, offset, 2, java.nio.charset.StandardCharsets.ISO_8859_1), 16);
  }
}
