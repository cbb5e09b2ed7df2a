package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public WebdavConnectionStatusEvent(Object source) {
    super(source);
  }

}
