package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavEndTransferEvent extends EventObject {
  public int direction = 0;

  public WebdavEndTransferEvent(Object source) {
    super(source);
  }

}
