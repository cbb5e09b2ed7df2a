package teltetix;

import java.util.EventObject;

/**
 * Data for the SetCookie event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomSetCookieEvent extends EventObject {
  public String name = null;
  public String value = null;
  public String expires = null;
  public String domain = null;
  public String path = null;
  public boolean secure = false;

  public AtomSetCookieEvent(Object source) {
    super(source);
  }

}
