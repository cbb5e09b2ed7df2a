package elvovo;

import java.util.EventObject;

/**
 * Event describing one cookie; strings start null, secure false. The expiry is kept as text, not a
 * date.
 */
public class RestsSetCookieEvent extends EventObject {

  /**
   * The name of the cookie.
   */
  public String name = null;

  /**
   * The value of the cookie.
   */
  public String value = null;

  /**
   * The date and time of the expiration of the cookie.
   */
  public String expires = null;

  /**
   * The domain of the cookie.
   */
  public String domain = null;

  /**
   * The path of the cookie.
   */
  public String path = null;

  /**
   * Whether the cookie is secure.
   */
  public boolean secure = false;

  public RestsSetCookieEvent(Object source) {
    super(source);
  }
}
