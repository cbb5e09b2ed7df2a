package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformEndTransferEvent extends EventObject {
  public int direction = 0;

  public WebformEndTransferEvent(Object source) {
    super(source);
  }

}
