package EvnoTo;

import java.util.Vector;

/**Represents a client-side cookie.*/
public class Cookie extends RecordBase {

  /**The name of the cookie.*/
  public String name;

  /**The value of the cookie.*/
  public String value;

  /**A timestamp at which the cookie expires.*/
  public String expires;

  /**The domain for which the cookie is valid.*/
  public String domain;

  /**The path for which the cookie is valid.*/
  public String path;

  /**Whether the cookie will be sent only over a secure (SSL) connection.*/
  public boolean secure;

  /**Parses a cookie definition.*/
  public static Cookie parseSetCookie(String text) {
    // Returns null when the text yields no parsed element. The first element supplies the name and
    // value.
    Vector v = HeaderParameter.parse(text);
    Cookie cookie = null;
    if (v.size() > 0) {
      HeaderParameter parser = (HeaderParameter) v.elementAt(0);
      String name = parser.name;
      String value = parser.value;

      String expires = HeaderParameter.getAttributeValue(v, "expires");
      
      String domain = HeaderParameter.getAttributeValue(v, "domain");
      
      String path = HeaderParameter.getAttributeValue(v, "path");
      boolean secure = HeaderParameter.hasFlag(v, "secure");

      cookie = new Cookie(name, value, expires, domain, path, secure);
    }
    return cookie;
  }

  /**Constructs an empty cookie object.*/
  public Cookie() {
    // Empty strings rather than null, so equals can compare the fields of default cookies.
    this("", "", "", "", "", false);
  }

  /**Constructs a cookie from a name and a value.*/
  public Cookie(String name, String value) {
    this(name, value, "", "", "", false);
  }

  /**Constructs a cookie from values.*/
  public Cookie(String name, String value, String expires, String domain,
                String path, boolean secure) {
    this.name = name;
    this.value = value;
    this.expires = expires;
    this.domain = domain;
    this.path = path;
    this.secure = secure;
  }

  public boolean equals(Object other) {
    boolean result;

    // A String matches on the cookie name alone.
    if (other instanceof String) {
      result = name.equals(other);
    }
    else if (other instanceof Cookie) {
      Cookie cookie = (Cookie) other;
      // Cookies are equal by name, domain and path; value, expiry and the secure flag are ignored.
      result = name.equals(cookie.name) && domain.equals(cookie.domain) &&
          path.equals(cookie.path);
    }
    else {
      result = super.equals(other);
    }

    return result;
  }

  public int hashCode() {
    return ((name == null ? 0 : name.hashCode()) * 31 + (domain == null ? 0 : domain.hashCode())) * 31 +
        (path == null ? 0 : path.hashCode());
  }

  public String toString() {
    // Name and value only, in "name=value" form.
    return name + "=" + value;
  }

  public Object clone() throws CloneNotSupportedException {
  	return super.clone();
  }
}
