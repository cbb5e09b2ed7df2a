package MiteRex;

/** One referral or continuation reference of an LDAP reply: its URL. */
public class LdapReference implements Cloneable {
  public String url = "";

  public LdapReference() {
  }

  public LdapReference(String url) {
    this.url = url;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
