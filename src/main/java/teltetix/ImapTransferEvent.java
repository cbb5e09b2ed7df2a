package teltetix;

import java.util.EventObject;

/**
 * Data for the Transfer event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapTransferEvent extends EventObject {
  public int direction = 0;
  public long bytesTransferred = 0L;
  public int percentDone = 0;
  public String text = null;

  public ImapTransferEvent(Object source) {
    super(source);
  }

}
