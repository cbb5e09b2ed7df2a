package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpStartTransferEvent extends EventObject {
  public int direction = 0;

  public NntpStartTransferEvent(Object source) {
    super(source);
  }

}
