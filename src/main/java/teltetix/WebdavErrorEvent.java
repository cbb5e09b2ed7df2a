package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public WebdavErrorEvent(Object source) {
    super(source);
  }

}
