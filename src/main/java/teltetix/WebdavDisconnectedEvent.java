package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WebdavDisconnectedEvent(Object source) {
    super(source);
  }

}
