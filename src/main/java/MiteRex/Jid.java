package MiteRex;

/**
 * An XMPP address, [user@]domain[/resource]: its parts, the bare address (user@domain) and the full
 * jid (with the resource). Parsed as the EvnoTo twin's Jid does: a part the text lacks takes the
 * default given (domain, resource).
 */
public class Jid {
  public String user = "";
  public String domain = "";
  public String resource = "";
  /** user@domain (the bare jid). */
  public String address = "";
  /** The address with its resource. */
  public String jid = "";

  public Jid(String jid) {
    set(jid, "", "");
  }

  public Jid(String jid, String defaultDomain) {
    set(jid, defaultDomain, "");
  }

  public Jid(String jid, String defaultDomain, String defaultResource) {
    set(jid, defaultDomain, defaultResource);
  }

  public void reset() {
    user = domain = resource = address = jid = "";
  }

  /** Parses text as user[@domain][/resource]; without "@" the domain is defaultDomain. */
  public void set(String text, String defaultDomain, String defaultResource) {
    String s = text == null ? "" : text;
    int slash = s.indexOf('/');
    resource = slash >= 0 ? s.substring(slash + 1) : (defaultResource == null ? "" : defaultResource);
    user = slash >= 0 ? s.substring(0, slash) : s;
    int at = user.indexOf('@');
    if (at >= 0) {
      domain = user.substring(at + 1);
      user = user.substring(0, at);
    } else {
      domain = defaultDomain == null ? "" : defaultDomain;
    }
    address = user.length() == 0 ? domain : domain.length() == 0 ? user : user + "@" + domain;
    jid = resource.length() == 0 ? address : address + "/" + resource;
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
