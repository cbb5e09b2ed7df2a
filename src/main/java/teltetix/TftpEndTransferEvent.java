package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Tftp. Fields keep their defaults until the firing side sets them.
 */
public class TftpEndTransferEvent extends EventObject {
  public int direction = 0;

  public TftpEndTransferEvent(Object source) {
    super(source);
  }

}
