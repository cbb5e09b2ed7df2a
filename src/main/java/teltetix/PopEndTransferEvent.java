package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Pop. Fields keep their defaults until the firing side sets them.
 */
public class PopEndTransferEvent extends EventObject {
  public int direction = 0;

  public PopEndTransferEvent(Object source) {
    super(source);
  }

}
