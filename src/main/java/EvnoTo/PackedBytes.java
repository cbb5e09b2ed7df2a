package EvnoTo;

import java.io.ByteArrayOutputStream;

/**
 * An LDAP search filter in its string form (RFC 4515, e.g. "(&(objectClass=person)(cn=Jo*))"),
 * escapes already turned into bytes, encoded as the BER Filter of a search request.
 */
public class PackedBytes {

  private final byte[] text;
  private int pos;

  public PackedBytes(byte[] text, int offset) {
    this.text = text;
    this.pos = offset;
  }

  public byte[] encode() throws TelteTixException {
    skipBlanks();
    boolean wrapped = pos < text.length && text[pos] == '(';
    byte[] filter = wrapped ? filter() : item(text.length);
    return filter;
  }

  private void skipBlanks() {
    while (pos < text.length && text[pos] == ' ') pos++;
  }

  /** "(" filtercomp ")" */
  private byte[] filter() throws TelteTixException {
    skipBlanks();
    if (pos >= text.length || text[pos] != '(') throw invalid();
    pos++;
    byte[] f;
    char c = pos < text.length ? (char) text[pos] : ')';
    if (c == '&' || c == '|') {
      pos++;
      ByteArrayOutputStream set = new ByteArrayOutputStream();
      skipBlanks();
      while (pos < text.length && text[pos] == '(') {
        byte[] one = filter();
        set.write(one, 0, one.length);
        skipBlanks();
      }
      f = tlv(c == '&' ? 0xa0 : 0xa1, set.toByteArray());
    } else if (c == '!') {
      pos++;
      f = tlv(0xa2, filter());
    } else {
      int end = pos;
      while (end < text.length && text[end] != ')') end++;
      f = item(end);
    }
    if (pos >= text.length || text[pos] != ')') throw invalid();
    pos++;
    return f;
  }

  /** attr op value, up to end. */
  private byte[] item(int end) throws TelteTixException {
    int eq = pos;
    while (eq < end && text[eq] != '=') eq++;
    if (eq >= end || eq == pos) throw invalid();
    int opStart = eq;
    char op = (char) text[eq - 1];
    if (op == '>' || op == '<' || op == '~') opStart--;
    byte[] attr = StringUtil.subArray(text, pos, opStart - pos);
    byte[] value = StringUtil.subArray(text, eq + 1, end - eq - 1);
    pos = end;
    if (op == '>') return tlv(0xa5, concat(tlv(0x04, attr), tlv(0x04, value)));
    if (op == '<') return tlv(0xa6, concat(tlv(0x04, attr), tlv(0x04, value)));
    if (op == '~') return tlv(0xa8, concat(tlv(0x04, attr), tlv(0x04, value)));
    if (value.length == 1 && value[0] == '*') return tlv(0x87, attr);
    if (indexOf(value, (byte) '*', 0) < 0) return tlv(0xa3, concat(tlv(0x04, attr), tlv(0x04, value)));
    // substrings: initial*any*...*final
    ByteArrayOutputStream parts = new ByteArrayOutputStream();
    int start = 0;
    for (int n = 0; ; n++) {
      int star = indexOf(value, (byte) '*', start);
      int stop = star < 0 ? value.length : star;
      if (stop > start) {
        byte[] part = tlv(n == 0 ? 0x80 : star < 0 ? 0x82 : 0x81, StringUtil.subArray(value, start, stop - start));
        parts.write(part, 0, part.length);
      }
      if (star < 0) break;
      start = star + 1;
    }
    return tlv(0xa4, concat(tlv(0x04, attr), tlv(0x30, parts.toByteArray())));
  }

  private static int indexOf(byte[] b, byte x, int from) {
    for (int i = from; i < b.length; i++) if (b[i] == x) return i;
    return -1;
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] r = new byte[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  private static byte[] tlv(int tag, byte[] content) {
    Asn1Stream s = new Asn1Stream();
    s.writeContent(content, tag);
    return s.toByteArray();
  }

  private TelteTixException invalid() {
    return new TelteTixException(202, "Invalid search filter: " + StringUtil.toText(text));
  }
}
