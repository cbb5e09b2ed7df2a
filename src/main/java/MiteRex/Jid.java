package MiteRex;

/**
 * An XMPP address, [user@]domain[/resource]: its parts, the bare address (user@domain) and the full
 * jid (with the resource).
 */
public class Jid {
  public String user = "";
  public String domain = "";
  public String resource = "";
  /** user@domain, or the domain alone. */
  public String address = "";
  /** The address with its resource. */
  public String jid = "";

  public Jid(String address) {
    this(address, "");
  }

  /** A bare name without '@' is a user of defaultDomain when one is given, else a domain. */
  public Jid(String address, String defaultDomain) {
    String a = address == null ? "" : address;
    String res = "";
    int slash = a.indexOf('/');
    if (slash >= 0) {
      res = a.substring(slash + 1);
      a = a.substring(0, slash);
    }
    int at = a.indexOf('@');
    if (at >= 0) {
      set(a.substring(0, at), a.substring(at + 1), res);
    } else if (defaultDomain != null && defaultDomain.length() > 0 && a.length() > 0) {
      set(a, defaultDomain, res);
    } else {
      set("", a, res);
    }
  }

  public Jid(String user, String domain, String resource) {
    set(user, domain, resource);
  }

  public void reset() {
    set("", "", "");
  }

  public void set(String user, String domain, String resource) {
    this.user = user == null ? "" : user;
    this.domain = domain == null ? "" : domain;
    this.resource = resource == null ? "" : resource;
    address = this.user.length() > 0 ? this.user + "@" + this.domain : this.domain;
    jid = this.resource.length() > 0 ? address + "/" + this.resource : address;
  }

  /** Two jids are the same contact when their bare addresses match (case is ignored). */
  public boolean equals(Object o) {
    return o instanceof Jid && ((Jid) o).address.equalsIgnoreCase(address);
  }

  public int hashCode() {
    return address.toLowerCase().hashCode();
  }

  public String toString() {
    return jid;
  }
}
