package EvnoTo;

/**
 * One part of a message's IMAP BODYSTRUCTURE: its part id, size, content type, file name, transfer
 * encoding, type parameters and the MIME type of the part containing it.
 */
public class MessagePartData extends RecordBase {

  public String id = "";
  public int size = 0;
  public String contentType = "";
  public String fileName = "";
  public String contentEncoding = "";
  public String parameters = "";
  public String multipartMode = "";

  public MessagePartData() {
  }

  public MessagePartData(String id, int size, String contentType, String fileName, String contentEncoding,
      String parameters, String multipartMode) {
    this.id = id;
    this.size = size;
    this.contentType = contentType;
    this.fileName = fileName;
    this.contentEncoding = contentEncoding;
    this.parameters = parameters;
    this.multipartMode = multipartMode;
  }
}
