package EvnoTo;

/**
 * The coder the digest authenticator hashes and encodes with. v is the codec (1 Base64, 2
 * quoted-printable, 3 URL, 6 MD5, 7 SHA-1, 8 hex): a(data) then c() encodes data into y;
 * b(data) then b() decodes data into z.
 */
public class AuthRequest {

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
}
