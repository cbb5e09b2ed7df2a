package teltetix;

import java.util.EventObject;

/**
 * Data for the Status event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public WebdavStatusEvent(Object source) {
    super(source);
  }

}
