package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Tftp. Fields keep their defaults until the firing side sets them.
 */
public class TftpStartTransferEvent extends EventObject {
  public int direction = 0;

  public TftpStartTransferEvent(Object source) {
    super(source);
  }

}
