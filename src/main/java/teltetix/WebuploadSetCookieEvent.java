package teltetix;

import java.util.EventObject;

/**
 * Data for the SetCookie event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadSetCookieEvent extends EventObject {
  public String name = null;
  public String value = null;
  public String expires = null;
  public String domain = null;
  public String path = null;
  public boolean secure = false;

  public WebuploadSetCookieEvent(Object source) {
    super(source);
  }

}
