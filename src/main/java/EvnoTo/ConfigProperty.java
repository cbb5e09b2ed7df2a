/*
 * Parses one configuration line of the form name, name=value or name[index]=value into public
 * fields, then offers typed readers of the value. All parsing happens once in the constructor. The
 * alias methods only forward to nameMatches, asBoolean or asInt, and every reader reports a
 * malformed value as TelteTixException code 202.
 */
package EvnoTo;

public class ConfigProperty {

  public String name = "";
  public String value = "";
  public boolean valueless = false;
  public int index = -1;
  /** The names the engines read valueless (a query: "name" without "=") and value by. */
  public boolean isGet, isQuery, isSet, getter, query, queryOnly, readOnly, reading;
  public String stringValue = "";
  
  public ConfigProperty(String line) {
    if (line != null && line.length() != 0) {
      int index = line.indexOf("=");
      // Without "=", the whole trimmed line is the name and the property is valueless. A line like
      // "a=" instead gives an empty value with valueless false.
      if (index == -1) {
        valueless = true;
        name = line.trim();
      }
      else {
        name = line.substring(0, index).trim();
        if (index < line.length() - 1) {
          value = line.substring(index + 1).trim();
        }
        // One leading quote is removed, and a trailing one if present. "\"abc\"" and "\"abc" both
        // give abc, while a lone quote gives an empty value.
        if (value.startsWith("\"")) {
          int lastIndex = value.length();
          if (lastIndex > 1 && value.charAt(lastIndex - 1) == '"') {
            lastIndex--;
          }
          value = value.substring(1, lastIndex);
        }
      }
      // An index may be given in brackets after the name, e.g. "name[2]"
      int firstIndex = name.indexOf("[");
      if (firstIndex != -1) {
        int lastIndex = name.indexOf("]", firstIndex);
        // An unclosed bracket runs to the end of the name, so "a[3" gives index 3 and name "a".
        if (lastIndex < 0) {
          lastIndex = name.length();
        }
        // Empty brackets keep index at -1. Non-digits between the brackets make Integer.parseInt
        // throw out of the constructor.
        if (lastIndex > firstIndex + 1) {
          this.index = Integer.parseInt(name.substring(firstIndex + 1, lastIndex));
        }
        // Text after the closing bracket is kept, so "a[2]b" becomes name "ab" with index 2.
        name = name.substring(0, firstIndex) +
            (lastIndex == name.length() ? "" : name.substring(lastIndex + 1));
      }
    }
    // Every flag mirrors valueless, so any one of them tells whether the line was a query.
    isGet = isQuery = isSet = getter = query = queryOnly = readOnly = reading = valueless;
    stringValue = value;
  }

  // The names the engines call the matching and parsing methods by.
  public boolean is(String pattern) { return nameMatches(pattern); }
  public boolean isNamed(String pattern) { return nameMatches(pattern); }
  public boolean hasName(String pattern) { return nameMatches(pattern); }
  public boolean matches(String pattern) { return nameMatches(pattern); }
  public boolean boolValue() throws TelteTixException { return asBoolean(); }
  public boolean booleanValue() throws TelteTixException { return asBoolean(); }
  public boolean getBoolean() throws TelteTixException { return asBoolean(); }
  public boolean toBoolean() throws TelteTixException { return asBoolean(); }
  public boolean getValue() throws TelteTixException { return asBoolean(); }
  public int intValue() throws TelteTixException { return asInt(); }
  public int getInt() throws TelteTixException { return asInt(); }
  public int readInt() throws TelteTixException { return asInt(); }

  public boolean nameMatches(String propertyPattern) {
    return StringUtil.matches(name, propertyPattern);
  }

  public boolean asBoolean() throws TelteTixException {
    boolean result;
    // Comparison ignores case and surrounding blanks: " Yes " is true and "0" is false. Anything
    // else, the empty value included, throws.
    String valueUpper = value.toLowerCase().trim();
    if (valueUpper.equals("1") || valueUpper.equals("yes") ||
        valueUpper.equals("true")) {
      result = true;
    }
    else if (valueUpper.equals("0") || valueUpper.equals("no") ||
        valueUpper.equals("false")) {
      result = false;
    }
    else {
      throw new TelteTixException(202, "Error parsing boolean value \"" +
          name + "\": [" + value + "]");
    }
    return result;
  }

  public int asInt() throws TelteTixException {
    int result = 0;
    String valueUpper = value.toLowerCase().trim();
    try {
      // A "0x" prefix in either case sends the rest to StringUtil.parseHex, so "0X1F" passes "1f".
      // Other text goes to Integer.parseInt, and any exception on either path becomes code 202.
      if (valueUpper.startsWith("0x")) {
        result = StringUtil.parseHex(valueUpper.substring(2));
      }
      else {
        result = Integer.parseInt(valueUpper);
      }
    }
    catch (Exception e) {
      throw new TelteTixException(202, "Error parsing integer value \"" +
          name + "\": [" + value + "]");
    }
    return result;
  }

  public long asLong() throws TelteTixException {
    long result = 0;
    String valueUpper = value.toLowerCase().trim();
    try {
      // Same scheme as asInt but parsed as long, so a value past the int range such as
      // "3000000000" is accepted.
      if (valueUpper.startsWith("0x")) {
        result = StringUtil.parseHexLong(valueUpper.substring(2));
      }
      else {
        result = Long.parseLong(valueUpper);
      }
    }
    catch (Exception e) {
      throw new TelteTixException(202, "Error parsing long value \"" +
          name + "\": [" + value + "]");
    }
    return result;
  }
}
