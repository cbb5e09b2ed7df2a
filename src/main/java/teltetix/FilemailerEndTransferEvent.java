package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Filemailer. Fields keep their defaults until the firing side sets them.
 */
public class FilemailerEndTransferEvent extends EventObject {
  public int direction = 0;

  public FilemailerEndTransferEvent(Object source) {
    super(source);
  }

}
