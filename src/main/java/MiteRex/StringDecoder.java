package MiteRex;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * The header and text codec of the mail and news engines (ParserBase.headerCodec): message text in
 * the engine's charset, header values as RFC 2047 encoded words, and header folding. With no charset
 * the text is taken byte for byte (ISO-8859-1).
 */
public class StringDecoder {
  /** The charset of headers and message text; "" for none. */
  public String charset = "";
  /** The charset named by the last Content-Type read. */
  public String contentCharset = "";
  /** 1 reads news overviews and bodies as ISO-2022-JP (NntpClient). */
  public int mode = 0;

  public String getCharset() {
    return (charset == null) ? "" : charset;
  }

  public String getContentCharset() {
    return (contentCharset.length() > 0) ? contentCharset : getCharset();
  }

  public void clear() {
    contentCharset = "";
  }

  /** Takes the charset parameter of a Content-Type value. */
  public void setContentType(String contentType) {
    contentCharset = "";
    java.util.Vector params = MimeParameter.parse(contentType.indexOf(';') < 0 ? "" : contentType.substring(contentType.indexOf(';') + 1));
    for (int i = 0; i < params.size(); i++) {
      MimeParameter p = (MimeParameter) params.elementAt(i);
      if (p.matchesName("charset")) {
        contentCharset = p.value;
      }
    }
  }

  private Charset charsetOf(String name) {
    try {
      return (name == null || name.length() == 0) ? null : Charset.forName(name);
    } catch (Exception ex) {
      return null;
    }
  }

  /** The bytes as text in the content charset (or the engine's). */
  public String decode(byte[] data) {
    Charset cs = charsetOf(getContentCharset());
    return (cs == null) ? StringUtil.toText(data) : new String(data, cs);
  }

  /** The message text as bytes in the engine's charset. */
  public byte[] readContent(String text) throws ControlException {
    Charset cs = charsetOf(getCharset());
    return (cs == null) ? StringUtil.toBytes(text) : text.getBytes(cs);
  }

  /** Decodes RFC 2047 encoded words (=?charset?B|Q?text?=); white space between two of them goes. */
  public String decodeHeader(String value) {
    StringBuilder sb = new StringBuilder();
    int pos = 0;
    boolean lastEncoded = false;
    while (pos < value.length()) {
      int start = value.indexOf("=?", pos);
      int q1 = (start < 0) ? -1 : value.indexOf('?', start + 2);
      int q2 = (q1 < 0) ? -1 : value.indexOf('?', q1 + 1);
      int end = (q2 < 0) ? -1 : value.indexOf("?=", q2 + 1);
      if (end < 0) {
        sb.append(value.substring(pos));
        break;
      }
      String between = value.substring(pos, start);
      if (!(lastEncoded && between.trim().length() == 0)) {
        sb.append(between);
      }
      String cs = value.substring(start + 2, q1);
      String enc = value.substring(q1 + 1, q2);
      String text = value.substring(q2 + 1, end);
      try {
        byte[] raw;
        if (enc.equalsIgnoreCase("B")) {
          raw = Base64.getMimeDecoder().decode(text);
        } else {
          raw = StringUtil.decode(StringUtil.FMT_QP, StringUtil.toBytes(text.replace('_', ' ')));
        }
        Charset c = charsetOf(cs);
        sb.append(c == null ? StringUtil.toText(raw) : new String(raw, c));
      } catch (IllegalArgumentException ex) {
        sb.append(value, start, end + 2);
      }
      lastEncoded = true;
      pos = end + 2;
    }
    return sb.toString();
  }

  /** name + value, the value as an encoded word when it has characters outside ASCII, folded. */
  public String encodeHeader(String name, String value, int maxLength) {
    boolean ascii = true;
    for (int i = 0; i < value.length() && ascii; i++) {
      ascii = value.charAt(i) < 128;
    }
    if (!ascii) {
      Charset cs = charsetOf(getCharset());
      if (cs == null) {
        cs = java.nio.charset.StandardCharsets.UTF_8;
      }
      value = "=?" + cs.name() + "?B?" + Base64.getEncoder().encodeToString(value.getBytes(cs)) + "?=";
    }
    return encodeHeaderLine(name + value, maxLength);
  }

  /** Folds a header line at spaces so that no line is longer than maxLength (0: no folding). */
  public String encodeHeaderLine(String line, int maxLength) {
    if (maxLength <= 0 || line.length() <= maxLength) {
      return line;
    }
    StringBuilder sb = new StringBuilder();
    int lineStart = 0;
    while (line.length() - lineStart > maxLength) {
      int cut = line.lastIndexOf(' ', lineStart + maxLength);
      if (cut <= lineStart) {
        cut = line.indexOf(' ', lineStart + maxLength);
        if (cut < 0) {
          break;
        }
      }
      sb.append(line, lineStart, cut).append("\r\n");
      lineStart = cut;
    }
    sb.append(line.substring(lineStart));
    return sb.toString();
  }

  /** A mailbox name in IMAP's modified UTF-7 (RFC 3501 5.1.3): "&" is "&-", other non-ASCII runs "&...-". */
  public String encodeMailboxName(String name) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < name.length()) {
      char c = name.charAt(i);
      if (c >= 0x20 && c <= 0x7e) {
        sb.append(c == '&' ? "&-" : String.valueOf(c));
        i++;
        continue;
      }
      int j = i;
      while (j < name.length() && (name.charAt(j) < 0x20 || name.charAt(j) > 0x7e)) {
        j++;
      }
      String run = Base64.getEncoder().withoutPadding()
          .encodeToString(name.substring(i, j).getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
      sb.append('&').append(run.replace('/', ',')).append('-');
      i = j;
    }
    return sb.toString();
  }
}
