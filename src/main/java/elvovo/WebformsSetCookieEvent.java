package elvovo;

import java.util.EventObject;

/**
 * Data for setCookie. The flags stay false, the other fields stay null until the firing side sets
 * them.
 */
public class WebformsSetCookieEvent extends EventObject {
  public String name = null;
  public String value = null;
  public String expires = null;
  public String domain = null;
  public String path = null;
  public boolean secure = false;

  public WebformsSetCookieEvent(Object source) {
    super(source);
  }

}
