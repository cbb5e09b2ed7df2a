package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public WebdavHeaderEvent(Object source) {
    super(source);
  }

}
