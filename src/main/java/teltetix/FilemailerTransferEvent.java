package teltetix;

import java.util.EventObject;

/**
 * Data for the Transfer event of Filemailer. Fields keep their defaults until the firing side sets them.
 */
public class FilemailerTransferEvent extends EventObject {
  public int direction = 0;
  public long bytesTransferred = 0L;
  public int percentDone = 0;

  public FilemailerTransferEvent(Object source) {
    super(source);
  }

}
