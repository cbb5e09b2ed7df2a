package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public ImapErrorEvent(Object source) {
    super(source);
  }

}
