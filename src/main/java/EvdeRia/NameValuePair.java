/*
 * Splits a setting string into a name, a value and an optional index, then converts the value to
 * boolean, int or long on request. A null or empty string keeps the defaults: empty name and
 * value, valueless false, index -1.
 */
package EvdeRia;

// Parses a name=value string; the name may carry an [index]
public class NameValuePair {
  public String name = "";
  public String value = "";
  public boolean valueless = false;
  public int index = -1;

  public NameValuePair(String s) {
    if ((s == null) || (s.length() == 0)) {
      return;
    }
    // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c", and "a=" gives an empty
    // value with valueless still false.
    int idx = s.indexOf("=");
    if (idx == -1) {
      valueless = true;
      name = s.trim();

    } else {
      name = s.substring(0, idx).trim();
      if (idx < (s.length() - 1)) {
        value = s.substring(idx + 1).trim();
      }

      // After trimming, a leading quote is removed, along with one trailing quote if present. A
      // quoted x becomes x, an unclosed quote before x also gives x, and a lone quote gives an
      // empty value.
      if (value.startsWith("\"")) {
        int end = value.length();
        if ((end > 1) && (value.charAt(end - 1) == '\"')) {
          end--;
        }
        value = value.substring(1, end);
      }
    }

    // Cuts an [n] out of the name: "Item[2]x" gives name "Itemx" and index 2. "Item[2" with no
    // closing bracket still gives index 2. An empty or non-numeric index leaves index -1.
    int bidx = name.indexOf("[");
    if (bidx != -1) {
      int eidx = name.indexOf("]", bidx);
      if (eidx < 0) {
        eidx = name.length();
      }
      if (eidx > bidx + 1) {
        try {
          index = Integer.parseInt(name.substring(bidx + 1, eidx));
        } catch (NumberFormatException e) {
          index = -1;
        }
      }
      name = name.substring(0, bidx) + (eidx == name.length() ? "" : name.substring(eidx + 1));
    }
  }

  public boolean matchesName(String n) {
    return ByteUtils.equalsIgnoreCaseStr(name, n);
  }

  /**
   * Accepts 1, yes, true, 0, no and false in any letter case; anything else, including an empty
   * value, throws code 202.
   */
  public boolean asBoolean() throws SnmpException {
    String v = value.toLowerCase().trim();
    if (v.equals("1") || v.equals("yes") || v.equals("true")) {
      return true;
    } else if (v.equals("0") || v.equals("no") || v.equals("false")) {
      return false;
    }
    throw new SnmpException(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
  }

  /**
   * A 0x or 0X prefix switches to hex through ByteUtils.parseHexInt, whose result is cast to int.
   * Any parse failure, including overflow in Integer.parseInt, becomes code 202.
   */
  public int asInt() throws SnmpException {
    String i = value.toLowerCase().trim();
    try {
      if (i.startsWith("0x")) {
        return (int) ByteUtils.parseHexInt(i.substring(2));
      }
      return Integer.parseInt(i);
    } catch (Exception e) {
      throw new SnmpException(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
    }
  }

  /**
   * Same rules as asInt, except the hex result is kept as a long.
   */
  public long asLong() throws SnmpException {
    String i = value.toLowerCase().trim();
    try {
      if (i.startsWith("0x")) {
        return ByteUtils.parseHexLong(i.substring(2));
      }
      return Long.parseLong(i);
    } catch (Exception e) {
      throw new SnmpException(202, "Error parsing long value \"" + name + "\": [" + value + "]");
    }
  }
}
