package teltetix;

import java.util.EventObject;

/**
 * Data for the MessagePart event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapMessagePartEvent extends EventObject {
  public String partId = null;
  public int size = 0;
  public String contentType = null;
  public String filename = null;
  public String contentEncoding = null;
  public String parameters = null;
  public String multipartMode = null;

  public ImapMessagePartEvent(Object source) {
    super(source);
  }

}
