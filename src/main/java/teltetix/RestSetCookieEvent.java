package teltetix;

import java.util.EventObject;

/**
 * Data for the SetCookie event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestSetCookieEvent extends EventObject {
  public String name = null;
  public String value = null;
  public String expires = null;
  public String domain = null;
  public String path = null;
  public boolean secure = false;

  public RestSetCookieEvent(Object source) {
    super(source);
  }

}
