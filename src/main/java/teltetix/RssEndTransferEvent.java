package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssEndTransferEvent extends EventObject {
  public int direction = 0;

  public RssEndTransferEvent(Object source) {
    super(source);
  }

}
