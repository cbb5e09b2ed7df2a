package MiteRex;

/**
 * One part of an IMAP BODYSTRUCTURE, under the field names teltetix.MessagePart reads: d the part id,
 * g the size, b the content type, c the file name, a the content encoding, f the Content-Type
 * parameters, e the multipart mode.
 */
public class MessagePart implements Cloneable {
  public String a = "";
  public String b = "";
  public String c = "";
  public String d = "";
  public String e = "";
  public String f = "";
  public int g = 0;

  public MessagePart() {
  }

  public MessagePart(String d, int g, String b, String c, String a, String f, String e) {
    this.d = d;
    this.g = g;
    this.b = b;
    this.c = c;
    this.a = a;
    this.f = f;
    this.e = e;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
