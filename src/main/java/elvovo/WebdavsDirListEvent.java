package elvovo;

import java.util.EventObject;

/**
 * Data for dirList. The other fields stay null until the firing side sets them.
 */
public class WebdavsDirListEvent extends EventObject {
  public String resourceURI = null;
  public String displayName = null;
  public String contentLanguage = null;
  public String contentLength = null;
  public String contentType = null;
  public String lastModified = null;

  public WebdavsDirListEvent(Object source) {
    super(source);
  }

}
