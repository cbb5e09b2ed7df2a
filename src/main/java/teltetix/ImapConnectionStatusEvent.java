package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public ImapConnectionStatusEvent(Object source) {
    super(source);
  }

}
