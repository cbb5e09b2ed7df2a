package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpEndTransferEvent extends EventObject {
  public int direction = 0;

  public HttpEndTransferEvent(Object source) {
    super(source);
  }

}
