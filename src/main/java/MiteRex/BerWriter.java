package MiteRex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The data coder (teltetix.Netcode's engine, and the base64, quoted-printable, URL and hex coder of
 * the mail, HTTP and LDAP engines). encode() turns the decoded data into the encoded data in the
 * format, decode() the other way. The source is the input stream, else the file, else the data;
 * the result goes to the output stream, else the file, else the data field.
 */
public class BerWriter extends ParserBase {
  public static final int FMT_UU = 0, FMT_BASE64 = 1, FMT_QP = 2, FMT_URL = 3, FMT_JIS = 4, FMT_YENC = 5,
      FMT_MD5 = 6, FMT_SHA1 = 7, FMT_HEX = 8, FMT_HTML = 9, FMT_HMAC = 10, FMT_UTF8 = 11;

  public int format = FMT_UU;
  /** The file mode written on a uuencode "begin" line. */
  public String mode = "0644";
  public String fileName = "";
  public int fileCount = 0;
  public boolean overwrite = false;
  public int progressStep = 1;
  public boolean wrapLines = true;
  public boolean guiAvailable = false;
  public byte[] decodedData = EMPTY_BYTES;
  public byte[] encodedData = EMPTY_BYTES;
  /** The last results under the names the LDAP and challenge code read them by. */
  public byte[] decoded = EMPTY_BYTES;
  public byte[] encoded = EMPTY_BYTES;
  public String decodedFile = "";
  public String encodedFile = "";
  public InputStream inputStream = null;
  public OutputStream outputStream = null;
  /** Characters left as they are by URL encoding besides letters, digits and "-_.*". */
  private final boolean[] safeChars = new boolean[128];
  private ProgressListener listener = null;

  public BerWriter(Object listener, Object lock) {
    super(lock);
    if (listener instanceof ProgressListener) {
      this.listener = (ProgressListener) listener;
    }
  }

  public void setGuiAvailable(boolean guiAvailable) {
    this.guiAvailable = guiAvailable;
  }

  /** "Name=value" sets a setting, "Name" reads it; the coder has none of its own. */
  public String config(String setting) throws ControlException {
    NameValuePair pair = new NameValuePair(setting);
    if (pair.name == null) {
      return "";
    }
    throw new ControlException(201, "Unknown configuration setting: '" + pair.name + "'.");
  }

  public void reportError(ControlException error) {
    super.reportError(error);
    if (listener != null) {
      listener.fireError(error.errorCode, error.getMessage());
    }
  }

  public void setDecodedData(byte[] data) {
    decodedData = decoded = (data == null) ? EMPTY_BYTES : data;
  }

  public void setEncodedData(byte[] data) {
    encodedData = encoded = (data == null) ? EMPTY_BYTES : data;
  }

  public void setDecoded(byte[] data) {
    setDecodedData(data);
  }

  public void setEncoded(byte[] data) {
    setEncodedData(data);
  }

  public void setPlainInput(byte[] data) {
    setDecodedData(data);
  }

  public void setEncodedInput(byte[] data) {
    setEncodedData(data);
  }

  public void setFileName(String fileName) {
    this.fileName = (fileName == null) ? "" : fileName;
  }

  public void setMode(String mode) {
    this.mode = (mode == null) ? "" : mode;
  }

  public void setProgressStep(int progressStep) throws ControlException {
    if (progressStep < 0 || progressStep > 100) {
      throw new ControlException(202, "ProgressStep must be between 0 and 100.");
    }
    this.progressStep = progressStep;
  }

  public void setSafeChar(char c, boolean safe) {
    safeChars[c & 127] = safe;
  }

  public void resetData() {
    setDecodedData(EMPTY_BYTES);
    setEncodedData(EMPTY_BYTES);
    decodedFile = "";
    encodedFile = "";
    fileName = "";
    fileCount = 0;
    inputStream = null;
    outputStream = null;
  }

  /** 1 decodes, 2 encodes. */
  public void transform(int direction) throws ControlException {
    if (direction == 1) {
      decode();
    } else {
      encode();
    }
  }

  public void encode() throws ControlException {
    byte[] source = readSource(decodedFile, decodedData);
    byte[] result;
    switch (format) {
      case FMT_UU: result = uuEncode(source); break;
      case FMT_BASE64:
        result = wrapLines ? wrap(StringUtil.encode(FMT_BASE64, source), 76) : StringUtil.encode(FMT_BASE64, source);
        break;
      case FMT_URL: result = urlEncode(source); break;
      case FMT_JIS: result = StringUtil.toText(source).getBytes(Charset.forName("ISO-2022-JP")); break;
      case FMT_YENC: result = yEncode(source); break;
      case FMT_HTML: result = htmlEncode(source); break;
      case FMT_UTF8: result = StringUtil.toText(source).getBytes(StandardCharsets.UTF_8); break;
      case FMT_HMAC: throw new ControlException(202, "HMAC needs a key; no key setting is given.");
      default: result = StringUtil.encode(format, source); break;
    }
    fireProgress(100);
    encodedData = encoded = writeResult(result, encodedFile, false);
  }

  public void decode() throws ControlException {
    byte[] source = readSource(encodedFile, encodedData);
    byte[] result;
    try {
      switch (format) {
        case FMT_UU: result = uuDecode(source); break;
        case FMT_JIS: result = StringUtil.toBytes(new String(source, Charset.forName("ISO-2022-JP"))); break;
        case FMT_YENC: result = yDecode(source); break;
        case FMT_HTML: result = StringUtil.toBytes(htmlDecode(StringUtil.toText(source))); break;
        case FMT_UTF8: result = StringUtil.toBytes(new String(source, StandardCharsets.UTF_8)); break;
        case FMT_MD5: case FMT_SHA1: case FMT_HMAC:
          throw new ControlException(202, "A hash cannot be decoded.");
        default: result = StringUtil.decode(format, source); break;
      }
    } catch (IllegalArgumentException ex) {
      throw new ControlException(203, "Invalid encoded data: " + ex.getMessage());
    }
    fireProgress(100);
    decodedData = decoded = writeResult(result, decodedFile, true);
  }

  /** Stream coders of the MIME engine: the whole input stream to the output stream. */
  public void encodeBase64() throws ControlException {
    copyCoded(FMT_BASE64, true);
  }

  public void decodeBase64() throws ControlException {
    copyCoded(FMT_BASE64, false);
  }

  public void encodeQuotedPrintable() throws ControlException {
    copyCoded(FMT_QP, true);
  }

  public void decodeQuotedPrintable() throws ControlException {
    copyCoded(FMT_QP, false);
  }

  private void copyCoded(int fmt, boolean encode) throws ControlException {
    try {
      byte[] data = readAll(inputStream);
      byte[] out = encode ? (fmt == FMT_BASE64 ? wrap(StringUtil.encode(fmt, data), 76) : StringUtil.encode(fmt, data))
          : StringUtil.decode(fmt, data);
      outputStream.write(out);
    } catch (IOException ex) {
      throw new ControlException(304, ex.getMessage());
    }
  }

  private byte[] readSource(String file, byte[] data) throws ControlException {
    try {
      if (inputStream != null) {
        return readAll(inputStream);
      }
      if (file.length() > 0) {
        try (FileInputStream in = new FileInputStream(file)) {
          return readAll(in);
        }
      }
    } catch (IOException ex) {
      throw new ControlException(305, "Cannot read: " + ex.getMessage());
    }
    return data;
  }

  /** With an output stream or file the result goes there and the data field is left empty. */
  private byte[] writeResult(byte[] result, String file, boolean decoding) throws ControlException {
    try {
      if (outputStream != null) {
        outputStream.write(result);
        return EMPTY_BYTES;
      }
      if (file.length() > 0) {
        if (new File(file).exists() && !overwrite) {
          throw new ControlException(306, "File exists: " + file);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
          out.write(result);
        }
        return EMPTY_BYTES;
      }
    } catch (IOException ex) {
      throw new ControlException(304, "Cannot write: " + ex.getMessage());
    }
    return result;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private void fireProgress(int percent) {
    if (listener != null && progressStep > 0) {
      listener.fireProgress(percent);
    }
  }

  private static byte[] wrap(byte[] data, int width) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < data.length; i += width) {
      if (i > 0) {
        out.write(13);
        out.write(10);
      }
      out.write(data, i, Math.min(width, data.length - i));
    }
    return out.toByteArray();
  }

  private byte[] urlEncode(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      int c = b & 0xff;
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0
          || (c < 128 && safeChars[c])) {
        sb.append((char) c);
      } else if (c == ' ') {
        sb.append('+');
      } else {
        sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
            .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
      }
    }
    return StringUtil.toBytes(sb.toString());
  }

  private static int uuChar(int v) {
    return v == 0 ? '`' : v + 32;
  }

  private byte[] uuEncode(byte[] data) {
    StringBuilder sb = new StringBuilder("begin " + mode + " " + fileName + "\r\n");
    for (int i = 0; i < data.length; i += 45) {
      int n = Math.min(45, data.length - i);
      sb.append((char) uuChar(n));
      for (int j = 0; j < n; j += 3) {
        int b0 = data[i + j] & 0xff, b1 = j + 1 < n ? data[i + j + 1] & 0xff : 0, b2 = j + 2 < n ? data[i + j + 2] & 0xff : 0;
        sb.append((char) uuChar(b0 >> 2)).append((char) uuChar(((b0 << 4) | (b1 >> 4)) & 63))
            .append((char) uuChar(((b1 << 2) | (b2 >> 6)) & 63)).append((char) uuChar(b2 & 63));
      }
      sb.append("\r\n");
    }
    sb.append("`\r\nend\r\n");
    fileCount = 1;
    return StringUtil.toBytes(sb.toString());
  }

  /** Decodes every "begin ... end" section; the last one's mode and file name are kept. */
  private byte[] uuDecode(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    boolean inside = false;
    fileCount = 0;
    for (String line : StringUtil.toText(data).split("\r?\n")) {
      if (!inside) {
        if (line.startsWith("begin ")) {
          String[] words = line.split(" ", 3);
          mode = words.length > 1 ? words[1] : "";
          fileName = words.length > 2 ? words[2].trim() : "";
          fileCount++;
          inside = true;
        }
        continue;
      }
      if (line.equals("end")) {
        inside = false;
        continue;
      }
      if (line.length() == 0) {
        continue;
      }
      int n = (line.charAt(0) - 32) & 63;
      for (int i = 1, done = 0; done < n && i + 3 < line.length() + 3; i += 4) {
        int c0 = uuValue(line, i), c1 = uuValue(line, i + 1), c2 = uuValue(line, i + 2), c3 = uuValue(line, i + 3);
        int[] bytes = {(c0 << 2) | (c1 >> 4), ((c1 << 4) | (c2 >> 2)) & 255, ((c2 << 6) | c3) & 255};
        for (int k = 0; k < 3 && done < n; k++, done++) {
          out.write(bytes[k] & 255);
        }
      }
    }
    return out.toByteArray();
  }

  private static int uuValue(String line, int i) {
    return i < line.length() ? (line.charAt(i) - 32) & 63 : 0;
  }

  private byte[] yEncode(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(StringUtil.toBytes("=ybegin line=128 size=" + data.length + " name=" + fileName + "\r\n"));
    int col = 0;
    for (byte b : data) {
      int c = ((b & 0xff) + 42) & 0xff;
      if (c == 0 || c == 10 || c == 13 || c == '=') {
        out.write('=');
        c = (c + 64) & 0xff;
        col++;
      }
      out.write(c);
      if (++col >= 128) {
        out.write(13);
        out.write(10);
        col = 0;
      }
    }
    out.writeBytes(StringUtil.toBytes("\r\n=yend size=" + data.length + "\r\n"));
    fileCount = 1;
    return out.toByteArray();
  }

  private byte[] yDecode(byte[] data) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    fileCount = 0;
    for (String line : StringUtil.toText(data).split("\r?\n")) {
      if (line.startsWith("=ybegin")) {
        int at = line.indexOf(" name=");
        fileName = at < 0 ? "" : line.substring(at + 6).trim();
        fileCount++;
        continue;
      }
      if (line.startsWith("=y")) {
        continue;
      }
      for (int i = 0; i < line.length(); i++) {
        int c = line.charAt(i);
        if (c == '=' && i + 1 < line.length()) {
          c = (line.charAt(++i) - 64) & 0xff;
        }
        out.write((c - 42) & 0xff);
      }
    }
    return out.toByteArray();
  }

  private static byte[] htmlEncode(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      int c = b & 0xff;
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default:
          if (c > 126) {
            sb.append("&#").append(c).append(';');
          } else {
            sb.append((char) c);
          }
      }
    }
    return StringUtil.toBytes(sb.toString());
  }

  private static String htmlDecode(String text) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      int end = c == '&' ? text.indexOf(';', i) : -1;
      if (end < 0) {
        sb.append(c);
        continue;
      }
      String name = text.substring(i + 1, end);
      if (name.equals("lt")) sb.append('<');
      else if (name.equals("gt")) sb.append('>');
      else if (name.equals("amp")) sb.append('&');
      else if (name.equals("quot")) sb.append('"');
      else if (name.equals("nbsp")) sb.append((char) 160);
      else if (name.startsWith("#x")) sb.appendCodePoint(Integer.parseInt(name.substring(2), 16));
      else if (name.startsWith("#")) sb.appendCodePoint(Integer.parseInt(name.substring(1)));
      else {
        sb.append(c);
        continue;
      }
      i = end;
    }
    return sb.toString();
  }
}
