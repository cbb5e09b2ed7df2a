package teltetix;

import java.util.EventObject;

/**
 * Data for the DirList event of Webdav. Fields keep their defaults until the firing side sets them.
 */
public class WebdavDirListEvent extends EventObject {
  public String resourceURI = null;
  public String displayName = null;
  public String contentLanguage = null;
  public String contentLength = null;
  public String contentType = null;
  public String lastModified = null;

  public WebdavDirListEvent(Object source) {
    super(source);
  }

}
