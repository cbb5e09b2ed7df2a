package teltetix;

import java.util.EventObject;

/**
 * Data for the SetCookie event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapSetCookieEvent extends EventObject {
  public String name = null;
  public String value = null;
  public String expires = null;
  public String domain = null;
  public String path = null;
  public boolean secure = false;

  public SoapSetCookieEvent(Object source) {
    super(source);
  }

}
