package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadEndTransferEvent extends EventObject {
  public int direction = 0;

  public WebuploadEndTransferEvent(Object source) {
    super(source);
  }

}
