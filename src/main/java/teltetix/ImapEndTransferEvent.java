package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapEndTransferEvent extends EventObject {
  public int direction = 0;

  public ImapEndTransferEvent(Object source) {
    super(source);
  }

}
