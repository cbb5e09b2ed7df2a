package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Smtp. Fields keep their defaults until the firing side sets them.
 */
public class SmtpEndTransferEvent extends EventObject {
  public int direction = 0;

  public SmtpEndTransferEvent(Object source) {
    super(source);
  }

}
