/*
 * Carries one cookie's name, value, expiry, domain, path and secure flag to
 * AtomsEventListener.setCookie; all fields start unset.
 */
package elvovo;

import java.util.EventObject;

public class AtomsSetCookieEvent extends EventObject {
  public String name = null;
  public String value = null;
  public String expires = null;
  public String domain = null;
  public String path = null;
  public boolean secure = false;

  public AtomsSetCookieEvent(Object source) {
    super(source);
  }

}
