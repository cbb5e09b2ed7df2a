package teltetix;

import java.util.EventObject;

/**
 * Data for the Redirect event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public WebdavRedirectEvent(Object source) {
    super(source);
  }

}
