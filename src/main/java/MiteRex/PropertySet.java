/*
 * Holds six public string fields for one entry; the no-argument constructor sets each of them to
 * empty.
 */
package MiteRex;

public class PropertySet implements Cloneable {
//Constructor Args (String Comment, String Domain, String Name, String Value, String Expires, String Path)

  public String name;

  public String value;

  public String expires;

  public String domain;

  public String path;

  public String comment;

  /**
   * Arguments arrive as comment, domain, name, value, expires, path, which differs from the field
   * order, so positional calls must follow this signature.
   */
  public PropertySet(String comment1, String domain1, String name1, String value1,
                     String expires1, String path1) {
    super();
    name = name1;
    value = value1;
    expires = expires1;
    domain = domain1;
    path = path1;
    comment = comment1;
  }

  public PropertySet() {
    super();
    name = "";
    value = "";
    expires = "";
    domain = "";
    path = "";
    comment = "";
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
