package EvnoTo;

import java.nio.charset.Charset;

/**
 * The charset an engine sends and reads text in, and MIME header folding. An empty charset means
 * one byte a character (ISO-8859-1).
 */
public class TextCodec {

  public String charset = "";
  /** 1: Japanese text goes out as ISO-2022-JP. */
  public int charsetMode = 0;

  public TextCodec() {
  }

  public TextCodec(String charset) {
    setCharset(charset);
  }

  /** A charset name, or a Content-Type value whose charset parameter is taken (none: no charset). */
  public void setCharset(String charset) {
    String value = StringUtil.nullToEmpty(charset);
    int i = value.toLowerCase().indexOf("charset=");
    if (i >= 0) {
      value = value.substring(i + 8);
      int end = value.indexOf(';');
      value = (end >= 0 ? value.substring(0, end) : value).trim().replace("\"", "");
    } else if (value.indexOf('/') >= 0) {
      value = "";
    }
    this.charset = value;
  }

  public void reset() {
    charset = "";
  }

  public void parseContentType(String contentType) {
    setCharset(contentType);
  }

  public String getHeaderCharset() {
    return charset;
  }

  public String decodeHeader(String value) {
    return decodeText(value);
  }

  public String foldHeader(String line, int width) {
    return foldHeader("", line, width);
  }

  /** "name: value" folded; with a charset and text outside ASCII, the value is one Base64 encoded word. */
  public String encodeHeader(String prefix, String value, int width) {
    boolean ascii = true;
    for (int i = 0; i < value.length(); i++) if (value.charAt(i) > 126) ascii = false;
    if (ascii || charset.length() == 0) return foldHeader(prefix, value, width);
    return prefix + "=?" + charset + "?B?" + java.util.Base64.getEncoder().encodeToString(encode(value)) + "?=";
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

  /** A header line folded at blanks so no line passes width. */
  public String foldLine(String line, int width) {
    return foldHeader("", line, width);
  }

  /** The message text's bytes in the charset (an unknown charset is an error). */
  public byte[] readFile(String text) throws TelteTixException {
    if (charset.length() > 0 && !Charset.isSupported(charset)) {
      throw new TelteTixException(202, "Unsupported charset: " + charset);
    }
    return encode(text);
  }

  /** Message text with its line ends as CRLF. */
  public String encodeText(String text) {
    return text.replace("\r\n", "\n").replace("\n", "\r\n");
  }

  public String decode(byte[] data, int offset, int count) {
    return decode(StringUtil.subArray(data, offset, count));
  }

  public String decodeBytes(byte[] data) {
    return decode(data);
  }

  /** A header value with its encoded words (=?charset?B|Q?text?=, RFC 2047) decoded. */
  public String decodeText(String value) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=(\\s+(?==\\?))?").matcher(value);
    StringBuffer out = new StringBuffer();
    while (m.find()) {
      String text;
      try {
        byte[] raw;
        if (m.group(2).equalsIgnoreCase("B")) {
          raw = java.util.Base64.getMimeDecoder().decode(m.group(3));
        } else {
          raw = StringUtil.decode(2, StringUtil.toBytes(m.group(3).replace('_', ' ')));
        }
        text = new String(raw, Charset.forName(m.group(1)));
      } catch (Exception e) {
        text = m.group();
      }
      m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(text));
    }
    m.appendTail(out);
    return out.toString();
  }
}
