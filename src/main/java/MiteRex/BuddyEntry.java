package MiteRex;

/**
 * One roster item of XmppAgent: the contact's jid, its name and nickname, its groups (comma
 * separated), the subscription (index in XmppAgent's subscription types) and a pending "ask".
 */
public class BuddyEntry implements Cloneable {
  public Jid jid = new Jid("", "", "");
  public String name = "";
  public String nickname = "";
  public String groups = "";
  public String ask = "";
  public int subscription = 0;

  public BuddyEntry() {
  }

  public String getJid() {
    return jid.address;
  }

  /** The same contact: equal to a BuddyEntry or a Jid with the same bare address. */
  public boolean equals(Object o) {
    if (o instanceof BuddyEntry) return jid.equals(((BuddyEntry) o).jid);
    return jid.equals(o);
  }

  public int hashCode() {
    return jid.hashCode();
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
