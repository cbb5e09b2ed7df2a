package EvnoTo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * One part of a MIME message (and the message itself as MimeMultipart's root part): its header
 * fields and its body, held as bytes, in a file (fileName) or as a stream. After a load, offset and
 * length place the still encoded body in the source. getHeaders keeps the header list (Header)
 * in step with the fields.
 */
public class MimePart implements Cloneable {

  public String name = "";
  public String contentType = "";
  public String contentId = "";
  public String location = "";
  public String md5 = "";
  public String boundary = "";
  /** 0 as is, 1 base64, 2 quoted-printable (from the transfer encoding). */
  public int encodingMode = 0;
  public byte[] data = ByteConstants.EMPTY;
  public InputStream stream;
  public InputStream inputStream;
  public long offset = 0;
  public long length = 0;

  private String charset = "";
  private String encoding = "";
  private String disposition = "";
  private String fileName = "";
  private String sourcePath = "";
  private boolean fileNameFromHeader = false;
  private Vector headers = new Vector();
  private MimeMultipart owner;

  public MimePart() {
  }

  public MimePart(boolean unused, MimeMultipart owner) {
    this.owner = owner;
  }

  public void setName(String value) { name = value; }
  public void setContentType(String value) { contentType = value; }
  public void setPartContentType(String value) { contentType = value; }
  public void setCharset(String value) { charset = value; }
  public void setContentId(String value) { contentId = value; }
  public void setLocation(String value) { location = value; }
  public void setMd5(String value) { md5 = value; }
  public void setBoundary(String value) { boundary = value; }
  public String getDisposition() { return disposition; }
  public void setDisposition(String value) { disposition = value; }
  public void setContentDisposition(String value) { disposition = value; }
  /** The file that holds the body (a form part's source path first). */
  public String getFileName() { return sourcePath.length() > 0 ? sourcePath : fileName; }
  public void setFileName(String value) { fileName = value; fileNameFromHeader = false; }
  public void setSourcePath(String value) { sourcePath = value; }
  public String getValue() { return StringUtil.toText(data); }

  public void setData(byte[] value) {
    data = value == null ? ByteConstants.EMPTY : value;
  }

  public void setDataStream(InputStream in) {
    stream = inputStream = in;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String value) {
    encoding = value == null ? "" : value.trim();
    encodingMode = encoding.equalsIgnoreCase("base64") ? 1 : encoding.equalsIgnoreCase("quoted-printable") ? 2 : 0;
  }

  public void setEncodingType(int mode) {
    setEncodingMode(mode);
  }

  public void setEncodingMode(int mode) {
    setEncoding(mode == 1 ? "base64" : mode == 2 ? "quoted-printable" : "");
  }

  /** The body's size in bytes: of its file, its stream, its data or (after a load) its source. */
  public int getSize() {
    try {
      if (stream != null) return stream.available();
    } catch (IOException e) {
      return 0;
    }
    String path = localPath();
    if (path.length() > 0 && new File(path).isFile()) return (int) new File(path).length();
    return data.length > 0 ? data.length : (int) length;
  }

  /** The body as held: the bytes of its file, or its data. */
  public byte[] readContent() throws TelteTixException {
    String path = localPath();
    if (path.length() == 0) return data;
    try (InputStream in = new FileInputStream(path)) {
      return in.readAllBytes();
    } catch (IOException e) {
      throw new TelteTixException(303, "Could not open file \"" + path + "\".");
    }
  }

  public Vector getHeaders() {
    put("Content-Type", contentType.length() == 0 ? "" : contentType + param("charset", charset) + param("boundary", boundary));
    put("Content-Transfer-Encoding", encoding);
    put("Content-Disposition", disposition.length() == 0 ? "" : disposition + param("name", name) + param("filename", new File(fileName).getName()));
    put("Content-ID", contentId);
    put("Content-Location", location);
    put("Content-MD5", md5);
    return headers;
  }

  /** Takes the header list and the fields it sets. */
  public void setHeaders(Vector list) {
    applyHeaders(list, true, owner != null);
  }

  public void applyHeaders(Vector list, boolean replace, boolean root) {
    if (replace) headers = list; else headers.addAll(list);
    for (int i = 0; i < list.size(); i++) {
      Header h = (Header) list.elementAt(i);
      String main = h.value.split(";", 2)[0].trim();
      if (h.hasName("Content-Type")) {
        contentType = main;
        boundary = paramOf(h.value, "boundary");
        if (name.length() == 0) name = paramOf(h.value, "name");
      } else if (h.hasName("Content-Transfer-Encoding")) {
        setEncoding(main);
      } else if (h.hasName("Content-Disposition")) {
        disposition = main;
        if (paramOf(h.value, "name").length() > 0) name = paramOf(h.value, "name");
        fileName = paramOf(h.value, "filename");
        fileNameFromHeader = true;
      } else if (h.hasName("Content-ID")) {
        contentId = h.value.trim();
      } else if (h.hasName("Content-Location")) {
        location = h.value.trim();
      } else if (h.hasName("Content-MD5")) {
        md5 = h.value.trim();
      }
    }
  }

  /** The header block as text, a line each. */
  public String getHeaderText() {
    return HeaderParser.format(getHeaders());
  }

  public void setHeaderText(String text) {
    Vector list = new Vector();
    HeaderParser.parseInto(list, text == null ? "" : text);
    applyHeaders(list, true, owner != null);
  }

  private void put(String header, String value) {
    Header h = HeaderParser.findHeader(headers, header);
    if (value.length() == 0) {
      if (h != null) headers.remove(h);
    } else if (h == null) {
      headers.add(new Header(header, value));
    } else {
      h.value = value;
    }
  }

  /** The local file that holds the body; a name taken from a parsed header is not one. */
  private String localPath() {
    if (sourcePath.length() > 0) return sourcePath;
    return fileNameFromHeader ? "" : fileName;
  }

  private static String param(String key, String value) {
    return value.length() == 0 ? "" : "; " + key + "=\"" + value + "\"";
  }

  /** A parameter of a header value ("type; key=value" or key="value"), or "". */
  private static String paramOf(String value, String key) {
    String[] items = value.split(";");
    for (int i = 1; i < items.length; i++) {
      String[] kv = items[i].split("=", 2);
      if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) {
        String v = kv[1].trim();
        return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
      }
    }
    return "";
  }
}
