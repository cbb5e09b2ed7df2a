package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpEndTransferEvent extends EventObject {
  public int direction = 0;

  public NntpEndTransferEvent(Object source) {
    super(source);
  }

}
