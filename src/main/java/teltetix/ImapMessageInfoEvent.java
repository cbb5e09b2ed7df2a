package teltetix;

import java.util.EventObject;

/**
 * Data for the MessageInfo event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapMessageInfoEvent extends EventObject {
  public String messageId = null;
  public String subject = null;
  public String messageDate = null;
  public String from = null;
  public String flags = null;
  public int size = 0;

  public ImapMessageInfoEvent(Object source) {
    super(source);
  }

}
