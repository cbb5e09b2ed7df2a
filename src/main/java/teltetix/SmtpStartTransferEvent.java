package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Smtp. Fields keep their defaults until the firing side sets them.
 */
public class SmtpStartTransferEvent extends EventObject {
  public int direction = 0;

  public SmtpStartTransferEvent(Object source) {
    super(source);
  }

}
