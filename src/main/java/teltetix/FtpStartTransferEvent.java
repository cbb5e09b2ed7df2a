package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Ftp. Fields keep their defaults until the firing side sets them.
 */
public class FtpStartTransferEvent extends EventObject {
  public int direction = 0;

  public FtpStartTransferEvent(Object source) {
    super(source);
  }

}
