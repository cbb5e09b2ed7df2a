package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Pop. Fields keep their defaults until the firing side sets them.
 */
public class PopStartTransferEvent extends EventObject {
  public int direction = 0;

  public PopStartTransferEvent(Object source) {
    super(source);
  }

}
