/*
 * Wraps a Cookie record, created empty, from a name and value, or around an existing Cookie, and
 * reads its attributes through getters. Only name and value can be set, each written straight to
 * the record's field. clone copies the record into a new wrapper.
 */
package teltetix;

import MiteRex.ControlException;
import MiteRex.Cookie;

public class HTTPCookie
  implements Cloneable {
  public Cookie cookie = null;

  public HTTPCookie() {
    cookie = new Cookie();

  }

  public HTTPCookie(String nm, String val) {
    cookie = new Cookie(nm, val);

  }

  /**
   * The given Cookie is held by reference, not copied, so setName and setValue also change the
   * caller's Cookie.
   */
  public HTTPCookie(Cookie c) {
    cookie = c;

  }




  public String getDomain() {
    return cookie.domain;
  }

  /**
   * The expiration comes back as the record's expires string, unparsed.
   */
  public String getExpiration() {
    return cookie.expires;
  }

  public String getName() {
    return cookie.name;
  }

  /**
   * ControlException is rewrapped as TelteTixException, as in setValue.
   */
  public void setName(String name) throws TelteTixException {
    try {
      cookie.name = name;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public String getPath() {
    return cookie.path;
  }

  public boolean getSecure() {
    return cookie.secure;
  }

  public String getValue() {
    return cookie.value;
  }

  public void setValue(String value) throws TelteTixException {
    try {
      cookie.value = value;
    }
    catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

  public Object clone() throws CloneNotSupportedException {
    return new HTTPCookie( (Cookie) cookie.clone());
  }

}
