package MiteRex;

/**
 * An LDAP search filter in its string form (RFC 4515: "(&(objectClass=person)(cn=J*))"), given as
 * bytes, and its BER encoding (the Filter of RFC 4511) for a search request.
 */
public class LdapFilter {
  private final byte[] text;
  private int pos;

  public LdapFilter(byte[] text, int offset) {
    this.text = text;
    this.pos = offset;
  }

  /** The encoded filter; a filter without its outer parentheses is read as if it had them. */
  public byte[] encode() throws ControlException {
    skipSpaces();
    if (pos < text.length && text[pos] == '(') {
      byte[] f = filter();
      skipSpaces();
      if (pos != text.length) throw error();
      return f;
    }
    return item(text.length);
  }

  private ControlException error() {
    return new ControlException(LdapSession.ERR_INVALID_ARG, "Invalid search filter.");
  }

  private void skipSpaces() {
    while (pos < text.length && text[pos] == ' ') pos++;
  }

  // filter = "(" filtercomp ")"
  private byte[] filter() throws ControlException {
    if (pos >= text.length || text[pos] != '(') throw error();
    pos++;
    skipSpaces();
    if (pos >= text.length) throw error();
    byte[] result;
    byte c = text[pos];
    if (c == '&' || c == '|') {
      pos++;
      Asn1Stream set = new Asn1Stream();
      skipSpaces();
      while (pos < text.length && text[pos] == '(') {
        set.append(filter());
        skipSpaces();
      }
      result = element(set.toByteArray(), c == '&' ? 0xA0 : 0xA1);
    } else if (c == '!') {
      pos++;
      skipSpaces();
      result = element(filter(), 0xA2);
    } else {
      int close = pos;
      while (close < text.length && text[close] != ')') close++;
      if (close >= text.length) throw error();
      result = item(close);
    }
    skipSpaces();
    if (pos >= text.length || text[pos] != ')') throw error();
    pos++;
    return result;
  }

  // item = attr filtertype value, up to end
  private byte[] item(int end) throws ControlException {
    int eq = pos;
    while (eq < end && text[eq] != '=') eq++;
    if (eq >= end || eq == pos) throw error();
    int typeEnd = eq;
    int tag = 0xA3;
    byte before = text[eq - 1];
    if (before == '~' || before == '>' || before == '<') {
      typeEnd = eq - 1;
      tag = before == '~' ? 0xA8 : before == '>' ? 0xA5 : 0xA6;
    } else if (before == ':') {
      typeEnd = eq - 1;
      tag = 0xA9;
    }
    byte[] type = slice(pos, typeEnd);
    byte[] value = slice(eq + 1, end);
    pos = end;
    if (tag == 0xA9) return extensible(type, value);
    if (tag != 0xA3) return element(concat(element(type, 4), element(unescape(value), 4)), tag);
    if (value.length == 1 && value[0] == '*') return element(type, 0x87);
    if (indexOf(value, (byte) '*', 0) < 0) return element(concat(element(type, 4), element(unescape(value), 4)), 0xA3);
    // substrings: initial*any*...*final
    Asn1Stream parts = new Asn1Stream();
    int start = 0;
    int star = indexOf(value, (byte) '*', 0);
    if (star > 0) parts.append(element(unescape(slice(value, 0, star)), 0x80));
    start = star + 1;
    while ((star = indexOf(value, (byte) '*', start)) >= 0) {
      if (star > start) parts.append(element(unescape(slice(value, start, star)), 0x81));
      start = star + 1;
    }
    if (start < value.length) parts.append(element(unescape(slice(value, start, value.length)), 0x82));
    return element(concat(element(type, 4), element(parts.toByteArray(), 0x30)), 0xA4);
  }

  // attr [":dn"] [":" rule] ":=" value, or [":dn"] ":" rule ":=" value
  private byte[] extensible(byte[] spec, byte[] value) throws ControlException {
    String s = StringUtil.utf8String(spec);
    String[] parts = s.split(":", -1);
    String type = parts[0];
    boolean dn = false;
    String rule = "";
    for (int i = 1; i < parts.length; i++) {
      if (parts[i].equalsIgnoreCase("dn")) dn = true;
      else rule = parts[i];
    }
    Asn1Stream m = new Asn1Stream();
    if (rule.length() > 0) m.writeElement(StringUtil.utf8Bytes(rule), 0x81);
    if (type.length() > 0) m.writeElement(StringUtil.utf8Bytes(type), 0x82);
    m.writeElement(unescape(value), 0x83);
    if (dn) m.writeTaggedBoolean(true, 0x84);
    return element(m.toByteArray(), 0xA9);
  }

  // value escapes: "\" followed by two hex digits stands for that byte
  private byte[] unescape(byte[] v) {
    byte[] r = new byte[v.length];
    int n = 0;
    for (int i = 0; i < v.length; i++) {
      int hi = v[i] == '\\' && i + 2 < v.length ? Character.digit((int) v[i + 1], 16) : -1;
      int lo = hi >= 0 ? Character.digit((int) v[i + 2], 16) : -1;
      if (lo >= 0) {
        r[n++] = (byte) (hi * 16 + lo);
        i += 2;
      } else {
        r[n++] = v[i];
      }
    }
    return slice(r, 0, n);
  }

  private static byte[] element(byte[] content, int tag) {
    Asn1Stream e = new Asn1Stream();
    e.writeElement(content, tag);
    return e.toByteArray();
  }

  private byte[] slice(int from, int to) {
    return slice(text, from, to);
  }

  private static byte[] slice(byte[] b, int from, int to) {
    byte[] r = new byte[to - from];
    System.arraycopy(b, from, r, 0, r.length);
    return r;
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] r = new byte[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  private static int indexOf(byte[] b, byte v, int from) {
    for (int i = from; i < b.length; i++) {
      if (b[i] == v) return i;
    }
    return -1;
  }
}
