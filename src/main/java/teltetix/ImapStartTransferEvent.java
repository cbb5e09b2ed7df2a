package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapStartTransferEvent extends EventObject {
  public int direction = 0;

  public ImapStartTransferEvent(Object source) {
    super(source);
  }

}
