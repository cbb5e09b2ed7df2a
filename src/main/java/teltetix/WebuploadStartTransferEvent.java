package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadStartTransferEvent extends EventObject {
  public int direction = 0;

  public WebuploadStartTransferEvent(Object source) {
    super(source);
  }

}
