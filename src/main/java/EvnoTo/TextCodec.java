package EvnoTo;

import java.nio.charset.Charset;

/**
 * The charset an engine sends and reads text in, and MIME header folding. An empty charset means
 * one byte a character (ISO-8859-1).
 */
public class TextCodec {

  private String charset = "";

  public TextCodec() {
  }

  public TextCodec(String charset) {
    setCharset(charset);
  }

  public void setCharset(String charset) {
    this.charset = StringUtil.nullToEmpty(charset);
  }

  public String getCharset() {
    return charset;
  }

  /** The Java name of the charset. */
  public String getName() {
    return charset.length() == 0 ? "ISO-8859-1" : Charset.forName(charset).name();
  }

  public byte[] encode(String text) {
    return StringUtil.getBytes(text, charset);
  }

  public String decode(byte[] data) {
    return StringUtil.decodeString(data, charset);
  }

  /** "name: value" folded so no line passes width, continuation lines starting with a blank. */
  public String foldHeader(String prefix, String value, int width) {
    StringBuffer out = new StringBuffer(prefix);
    int col = prefix.length();
    String[] words = StringUtil.split(StringUtil.nullToEmpty(value), " ");
    for (int i = 0; i < words.length; i++) {
      if (i > 0) {
        if (col + 1 + words[i].length() > width) {
          out.append("\r\n ");
          col = 1;
        } else {
          out.append(' ');
          col++;
        }
      }
      out.append(words[i]);
      col += words[i].length();
    }
    return out.toString();
  }
}
