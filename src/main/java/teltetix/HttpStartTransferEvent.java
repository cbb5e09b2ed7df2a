package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpStartTransferEvent extends EventObject {
  public int direction = 0;

  public HttpStartTransferEvent(Object source) {
    super(source);
  }

}
