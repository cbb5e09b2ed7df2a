package MiteRex;

/** One field of an XMPP registration or user information form: its name and value. */
public class UserField implements Cloneable {
  public String name = "";
  public String value = "";

  public UserField(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
