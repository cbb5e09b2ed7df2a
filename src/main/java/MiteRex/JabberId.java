package MiteRex;

/**
 * Represents a Jabber ID, which consists of a username, domain name, and an optional resource.
 *
 */
public class JabberId {

  // ----- Constants and Fields -----

  // Public constants and variables.

  /** The Bare ID (e.g. user@example.com). */
  public String bareJid;
  /** The Full ID (e.g. user@example.com/resource). */
  public String fullJid;
  /** The username in the ID. */
  public String user;
  /** The domain name in the ID. */
  public String domain;
  /** The resource in the ID. */
  public String resource;

  // ----- Base Class Override -----

  /** Instantiates this class. */
  public JabberId(String jid) {
    bareJid = "";
    fullJid = "";
    user = "";
    domain = "";
    resource = "";
    parse(jid, "", "");
  }

  /** Instantiates this class. */
  public JabberId(String jid, String defDomain) {
    bareJid = "";
    fullJid = "";
    user = "";
    domain = "";
    resource = "";
    parse(jid, defDomain, "");
  }

  /** Instantiates this class. */
  public JabberId(String jid, String defDomain, String defResource) {
    bareJid = "";
    fullJid = "";
    user = "";
    domain = "";
    resource = "";
    parse(jid, defDomain, defResource);
  }

  // ----- Public Methods -----

  /** Resets this JabberID to its uninitialized state. */
  public void reset() {
    user = domain = resource = bareJid = fullJid = "";
  }

  /** Parses the string value of an JID.
      @param jid A string containing the full jid (e.g. user@example.com/foo) to parse.
      @param defDomain The domain name to use if none is present in the jid parameter.
      @param defResource The resource to use if none is present in the jid parameter. */
  public void parse(String jid, String defDomain, String defResource) {
    reset();
    int ind = 0;
    ind = jid.indexOf("/");
    if (ind >= 0) {
      resource = jid.substring(ind + 1);
      user = jid.substring(0, ind);
    } else {
      resource = defResource;
      user = jid;
    }
    ind = user.indexOf("@");
    if (ind >= 0) {
      domain = user.substring(ind + 1);
      user = user.substring(0, ind);
    } else {
      domain = defDomain;
    }
    // Empty parts are left out: with no user the bare ID is just the domain, and with no domain it
    // is just the user.
    if (user.length() == 0) {
      bareJid = domain;
    } else {
      if (domain.length() == 0) {
        bareJid = user;
      } else {
        bareJid = user + "@" + domain;
      }
    }
    if (resource.length() == 0) {
      fullJid = bareJid;
    } else {
      fullJid = bareJid + "/" + resource;
    }
  }

  /**
   * This is rebuilt from the current fields, so it reflects changes made to user or domain after
   * parse. The bareJid field does not.
   */
  public String getBareJid() {
    if (user.length() == 0) return domain;
    if (domain.length() == 0) return user;
    return user + "@" + domain;
  }

  public String getFullJid() {
    String tmpBareJid = getBareJid();
    if (resource.length() == 0) return tmpBareJid;
    return tmpBareJid + "/" + resource;
  }

  /** Compares this instance with another JabberID instance or a string that
      represents a Jabber ID.

      @param obj The JabberID instance to compare with this one, or the string
      representation of a Jabber ID to compare with.
      @return True if the bare ID matches that of
      this instance, otherwise false. */
  public boolean equals(Object obj) {
    // Only bare IDs are compared, ignoring case. The resource plays no part.
    if (obj instanceof JabberId) {
      return bareJid.equalsIgnoreCase(((JabberId) obj).bareJid);
    }
    if (obj instanceof String) {
      return bareJid.equalsIgnoreCase((String) obj);
    }
    return false;
  }

  /** Returns a hash code that agrees with equals, based on the bare ID ignoring case. */
  public int hashCode() {
    int h = 0;
    for (int i = 0; i < bareJid.length(); i++) {
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(bareJid.charAt(i)));
    }
    return h;
  }
}
