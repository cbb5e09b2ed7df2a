/*
 * Public wrapper over a core Cookie record. Getters read the record's fields directly, while the
 * name and value setters write them and rethrow any core TelteTixException as ElvoVoException. The
 * constructor taking a Cookie shares that record, so changes made through either side are visible
 * to both; clone instead wraps a clone of the record.
 */
package elvovo;

import EvnoTo.Cookie;
import EvnoTo.TelteTixException;

public class HTTPCookie implements Cloneable {
  public Cookie cookieData = null;

  public HTTPCookie() {
        cookieData = new Cookie();
  }

  public HTTPCookie(String name, String value) {
        cookieData = new Cookie(name, value);
  }

  /**
   * Keeps c by reference; if c is null, every getter and setter throws NullPointerException.
   */
  public HTTPCookie(Cookie c) {
    cookieData = c;
  }

  public String getDomain() {
    return cookieData.domain;
  }

  public String getExpiration() {
    return cookieData.expires;
  }

  public String getName() {
    return cookieData.name;
  }
  /**
   * A core TelteTixException is wrapped in ElvoVoException.
   */
  public void setName(String name) throws ElvoVoException {
    try { cookieData.name = name; } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public String getPath() {
    return cookieData.path;
  }

  public boolean getSecure() {
    return cookieData.secure;
  }

  public String getValue() {
    return cookieData.value;
  }
  public void setValue(String value) throws ElvoVoException {
    try { cookieData.value = value; } catch (TelteTixException e) { throw new ElvoVoException(e); }
  }

  public Object clone() throws CloneNotSupportedException
  {
    return new HTTPCookie((Cookie)cookieData.clone());
  }
}
