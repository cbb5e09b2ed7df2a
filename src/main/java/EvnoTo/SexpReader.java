/*
 * Reads space-separated tokens in turn from one string, with a cursor i that only moves forward. A
 * token is a counted literal "{n}" followed by CRLF and n characters, a quoted string that gets
 * unescaped, a whole parenthesized list returned raw, or a plain atom. The static helpers
 * readQuoted, readAtom and quote work on raw strings and indexes; readToken relies on readQuoted
 * to find the closing quote. rest and hasMore report what is left after the cursor.
 */
package EvnoTo;

public class SexpReader {
  public static final String NEWLINE = "\r\n";
  private String s;
  private int i = 0;
  private int length;

  public SexpReader(String s) {
    this.s = s;
    length = s.length();
  }

  public SexpReader(String s, boolean outerParens) {
    this(outerParens ? stripOuterParens(s) : s);
  }

  /**
   * Removes at most one leading '(' and one trailing ')', each on its own: "(a b)" gives "a b",
   * "a)" gives "a", and "(" gives "".
   */
  private static String stripOuterParens(String s) {
    int start = 0;
    if (start < s.length() && s.charAt(start) == '(') start++;
    int end = s.length();
    if (end > start && s.charAt(end - 1) == ')') end--;
    return s.substring(start, end);    
  }
  
  public String readToken() {
    return readToken(true);
  }
  
  /**
   * Any index past the end, whether from charAt, substring or a missing '}', ends in the catch
   * below. The catch moves the cursor to the end and returns "".
   */
  public String readToken(boolean convertNIL) {
    try {
      int s0 = i;
      char c = s.charAt(i++);
      if (c == '{') {
        // literal: {size} CRLF followed by size characters
        int openBrace = i - 1;
        int closeBrace = s.indexOf('}', i);
        String sizeStr = s.substring(openBrace + 1, closeBrace);
        int size = Integer.parseInt(sizeStr.trim());
        int newln = NEWLINE.length();
        // The CRLF length is skipped without checking the characters. For example, in "{3}\r\nabc
        // def", i lands on the space after "abc", and the token is "abc".
        i = closeBrace + 1 + newln + size;
        int s1 = i;
        if (i < length && s.charAt(i) == ' ') {
          i++;
        }
        return s.substring(closeBrace + 1 + newln, s1);
      } else if (c == '"') {
        StringBuffer sb = new StringBuffer();
        // readQuoted returns the index of the closing quote, and +2 steps over it and one
        // separator. So "\"a b\" x" gives "a b", and the next token is x.
        i = readQuoted(s, i, sb) + 2;
        return sb.toString();
      } else if (c == '(') {
        // The returned list keeps its parentheses and raw contents. Quoted strings and counted
        // literals inside are skipped whole, so parentheses within them do not change the depth.
        int openParen = i - 1;
        int level = 1;
        while (i < length) {
          c = s.charAt(i++);
          switch (c) {
          case '"':
            // readQuoted skips escaped characters and returns the index of the closing quote.
            i = readQuoted(s, i, new StringBuffer());
            i++;
            break;
          case '(':
            level++;
            break;
          case ')':
            level--;
            break;
          case '{':
            int closeBrace = s.indexOf('}', i);
            String sizeStr = s.substring(i, closeBrace);
            int size = Integer.parseInt(sizeStr.trim());
            int newln = NEWLINE.length();
            i = closeBrace + 1 + newln + size;
            break;
          default:
            break;
          }
          // Stops at the matching ')'. If the list never closes, the loop runs to the end and
          // returns the rest of the string.
          if (level == 0) break;
        }
        int s1 = i;
        if (i < length && s.charAt(i) == ' ') {
          i++;
        }
        return s.substring(openParen, s1);
      } else {
        // indexOf gives -1 when no space follows, which makes i 0. The atom then runs to the end,
        // and i is left at length + 1.
        i = s.indexOf(' ', i) + 1;
        if (i == 0) i = length + 1;
        return s.substring(s0, i - 1);
      }
    } catch (IndexOutOfBoundsException e) {
      i = length;
      return "";
    }
  }

  public String lastQuotedString() {
    try {
      int close = s.lastIndexOf('"');
      int open = s.lastIndexOf('"', close - 1);
      // Steps back over quotes that have a backslash before them. So for "\"a\\\"b\"" the opening
      // quote is the first character, and the raw text a\"b is returned without unescaping. With
      // fewer than two quotes, the index goes negative and the catch returns "".
      while (open != 0 && s.charAt(open-1) == '\\') {
        open =s.lastIndexOf('"', open - 1);
      }
      return s.substring(open + 1, close);
    } catch (IndexOutOfBoundsException e) {
      return "";
    }
  }

  /**
   * Escape-unquote a given string.
   */
  public static int readQuoted(String s, int i, StringBuffer sb) {
    // Starts just after an opening quote and returns the index of the closing quote. If there is
    // none, it returns s.length(). Only \" and \\ are unescaped: a\"b\nc gives a"b\nc.
    for (; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"') break;
      if (c == '\\') {
        i++;
        char next = i < s.length() ? s.charAt(i) : '\\';
        if (next != '"' && next != '\\') {
          // keep the backslash of any other escape
          sb.append(c);
        }
        c = next;
      }
      sb.append(c);
    }
    return i;
  }

  /** The atom or quoted string that follows the parenthesized lists from i (a multipart's subtype). */
  public static int readAtom(String s, int i, StringBuffer sb) {
    // Skips spaces and any balanced parenthesized groups at depth 0, stepping over quoted strings
    // inside them. Then it reads what follows: for "(\"a\") \"mixed\"" it returns "mixed" in sb.
    int depth = 0;
    for (; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"') {
        // A quoted value is unescaped into sb, and the closing-quote index is returned without
        // reading further.
        if (depth == 0) return readQuoted(s, i + 1, sb);
        i = readQuoted(s, i + 1, new StringBuffer());
      } else if (c == '(') {
        depth++;
      } else if (c == ')') {
        depth--;
      } else if (depth == 0 && c != ' ') {
        break;
      }
    }
    // An unquoted atom ends at the first space or parenthesis, or at the end of the string.
    for (; i < s.length() && " ()".indexOf(s.charAt(i)) < 0; i++) sb.append(s.charAt(i));
    return i;
  }

  public static String quote(String s) {
    StringBuffer sb = new StringBuffer();
    // The value must be at least two characters long to count as already quoted. A lone "\"" is
    // escaped, giving "\"\\\"\"".
    boolean quoted = s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"';
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '"') {
        // Quotes around the whole value are the caller's own and are dropped rather than escaped,
        // so "\"x\"" comes back as "\"x\"". Every other backslash or quote is escaped.
        if (quoted && (i == 0 || i + 1 == s.length()))
          continue;
        sb.append('\\');
      }
      sb.append(c);
    }
    return '"' + sb.toString() + '"';
  }

  /** The text not read yet. */
  public String rest() {
    return i < length ? s.substring(i) : "";
  }

  /**
   * The cursor can end at length + 1 after a final atom, so this compares with < rather than !=.
   */
  public boolean hasMore() {
    return i < length;
  }
}
