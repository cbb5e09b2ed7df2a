package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WebdavConnectedEvent(Object source) {
    super(source);
  }

}
