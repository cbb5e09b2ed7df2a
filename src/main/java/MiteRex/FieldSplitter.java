/*
 * Splits the text one field per nextField call, each starting past the previous field and its
 * delimiter; remainder returns the rest without advancing.
 */
package MiteRex;

// Splits a string into fields separated by a delimiter.

public class FieldSplitter {
  public static final String EMPTY = "";

  private String text;
  private String delimiter;

  private int tokenStart;
  private int tokenEnd = -1;

  public FieldSplitter(String input, String sep) {
    text = (input != null) ? input : EMPTY;
    delimiter = (sep != null) ? sep : EMPTY;
  }

  public String nextField() {
    tokenStart = nextStart();
    if (tokenStart < text.length()) {
      tokenEnd = text.indexOf(delimiter, tokenStart);
      if (tokenEnd == -1)
        tokenEnd = text.length();
      return text.substring(tokenStart, tokenEnd);
    }
    return EMPTY;
  }

  public String remainder() {
    int start = nextStart();
    return start < text.length() ? text.substring(start) : EMPTY;
  }

  private int nextStart() {
    // -1 means no field has been read yet; otherwise skip the delimiter, at least one character:
    // for "a,b" with ",", the field "a" ends at 1, so the next start is 2.
    return tokenEnd < 0 ? 0 : tokenEnd + Math.max(delimiter.length(), 1);
  }
}
