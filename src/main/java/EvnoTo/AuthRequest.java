package EvnoTo;

/**
 * The coder the digest authenticator hashes and encodes with. v is the codec (1 Base64, 2
 * quoted-printable, 3 URL, 6 MD5, 7 SHA-1, 8 hex): a(data) then c() encodes data into y;
 * b(data) then b() decodes data into z.
 */
public class AuthRequest {

  /** The streams the MIME engine codes part bodies between (encodeBase64 ... decodeQuotedPrintable). */
  public java.io.InputStream input;
  public java.io.OutputStream output;

  public int v = 0;
  public byte[] y = ByteConstants.EMPTY;
  public byte[] z = ByteConstants.EMPTY;
  private byte[] plain = ByteConstants.EMPTY;
  private byte[] coded = ByteConstants.EMPTY;

  public AuthRequest(Object owner, Object context) {
  }

  public void a(byte[] data) {
    plain = data == null ? ByteConstants.EMPTY : data;
  }

  public void c() throws TelteTixException {
    y = StringUtil.encode(v, plain);
  }

  public void b(byte[] data) {
    coded = data == null ? ByteConstants.EMPTY : data;
  }

  public void b() throws TelteTixException {
    z = StringUtil.decode(v, coded);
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
