package EvnoTo;

import java.io.InputStream;

/** A file attached to a mail message: its content from a file path or a stream. */
public class Attachment extends MimeFilePart {

  public Attachment() {
    this("", "", null, "");
  }

  public Attachment(String file) {
    this(file, "", null, "");
  }

  public Attachment(String file, String name) {
    this(file, name, null, "");
  }

  public Attachment(String path, InputStream stream) {
    this(path, "", stream, "");
  }

  public Attachment(String path, InputStream stream, String name) {
    this(path, name, stream, "");
  }

  /** Sent Base64-encoded; the name defaults to the file's name, the content type to application/octet-stream. */
  public Attachment(String path, String name, InputStream stream, String contentType) {
    super(name, path, stream);
    setContentDisposition("attachment");
    setEncodingMode(1);
    setContentType(contentType.length() > 0 ? contentType : "application/octet-stream");
    if (name.length() == 0 && path.length() > 0) setName(new java.io.File(path).getName());
  }
}
