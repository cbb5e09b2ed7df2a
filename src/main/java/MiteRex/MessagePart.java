package MiteRex;

/**
 * One part of an IMAP BODYSTRUCTURE, as teltetix.MessagePart reads it: the part id, the size, the
 * content type, the file name, the content encoding, the Content-Type parameters and the multipart
 * mode.
 */
public class MessagePart implements Cloneable {
  public String contentEncoding = "";
  public String contentType = "";
  public String fileName = "";
  public String id = "";
  public String multipartMode = "";
  public String parameters = "";
  public int size = 0;

  public MessagePart() {
  }

  public MessagePart(String id, int size, String contentType, String fileName, String contentEncoding,
      String parameters, String multipartMode) {
    this.id = id;
    this.size = size;
    this.contentType = contentType;
    this.fileName = fileName;
    this.contentEncoding = contentEncoding;
    this.parameters = parameters;
    this.multipartMode = multipartMode;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
