package teltetix;

import java.util.EventObject;

/**
 * Data for the ResourceProperties event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavResourcePropertiesEvent extends EventObject {
  public String resourceURI = null;
  public String resourceProperties = null;

  public WebdavResourcePropertiesEvent(Object source) {
    super(source);
  }

}
