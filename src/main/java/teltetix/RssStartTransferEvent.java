package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssStartTransferEvent extends EventObject {
  public int direction = 0;

  public RssStartTransferEvent(Object source) {
    super(source);
  }

}
