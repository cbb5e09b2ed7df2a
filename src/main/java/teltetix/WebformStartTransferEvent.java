package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformStartTransferEvent extends EventObject {
  public int direction = 0;

  public WebformStartTransferEvent(Object source) {
    super(source);
  }

}
