package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavStartTransferEvent extends EventObject {
  public int direction = 0;

  public WebdavStartTransferEvent(Object source) {
    super(source);
  }

}
