package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Filemailer. Fields keep their defaults until the firing side sets them.
 */
public class FilemailerStartTransferEvent extends EventObject {
  public int direction = 0;

  public FilemailerStartTransferEvent(Object source) {
    super(source);
  }

}
