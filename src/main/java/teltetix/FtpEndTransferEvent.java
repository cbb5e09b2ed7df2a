package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Ftp. Fields keep their defaults until the firing side sets them.
 */
public class FtpEndTransferEvent extends EventObject {
  public int direction = 0;

  public FtpEndTransferEvent(Object source) {
    super(source);
  }

}
