package EvnoTo;

import java.util.Vector;

/**
 * One "name=value" item of a header value's list (a cookie's attributes, an authentication
 * challenge's parameters). Quotes around a value are removed; an item without "=" has an empty
 * value.
 */
public class HeaderParameter extends Header {

  public HeaderParameter(String name, String value) {
    super(name, value);
  }

  /** The items of text, separated by sep (outside quotes). */
  public static Vector parse(String text, char sep) {
    Vector v = new Vector();
    if (text == null) return v;
    StringBuffer item = new StringBuffer();
    boolean quoted = false;
    for (int i = 0; i <= text.length(); i++) {
      char c = i < text.length() ? text.charAt(i) : sep;
      if (c == '"') quoted = !quoted;
      if (c == sep && !quoted || i == text.length()) {
        String s = item.toString().trim();
        if (s.length() > 0) {
          int eq = s.indexOf('=');
          String name = eq < 0 ? s : s.substring(0, eq).trim();
          String value = eq < 0 ? "" : s.substring(eq + 1).trim();
          if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
          v.addElement(new HeaderParameter(name, value));
        }
        item.setLength(0);
      } else {
        item.append(c);
      }
    }
    return v;
  }

  /** The items of a "a=b; c=d; flag" list. */
  public static Vector parse(String text) {
    return parse(text, ';');
  }

  /** The value of the named item, "" when there is none. */
  public static String getValue(Vector items, String name) {
    for (int i = 0; i < items.size(); i++) {
      HeaderParameter h = (HeaderParameter) items.elementAt(i);
      if (h.matchesName(name)) return h.value;
    }
    return "";
  }

  /** Same as getValue, skipping the first item (a cookie's own name and value). */
  public static String getAttributeValue(Vector items, String name) {
    for (int i = 1; i < items.size(); i++) {
      HeaderParameter h = (HeaderParameter) items.elementAt(i);
      if (h.matchesName(name)) return h.value;
    }
    return "";
  }

  public static boolean hasFlag(Vector items, String name) {
    for (int i = 1; i < items.size(); i++) {
      if (((HeaderParameter) items.elementAt(i)).matchesName(name)) return true;
    }
    return false;
  }
}
