package MiteRex;

/**
 * This class represents the status of another Jabber user.
 */
public class Presence implements Cloneable {

  // ----- Constants and Fields -----

  /** The JID of the contact. */
  public JabberId jid;
  /** The type of the presence. */
  public String type;
  /** The availability of the contact. */
  public String show;
  /** the priority of the contact. */
  public int priority;
  /** The name of the contact. */
  public String nickname;
  public String avatar = "";
  public int rosterIndex = 0;
  /** The status message of the contact. */
  public String status = "Available.";

  // ----- Base Class Overrides -----

  public Presence(String Nickname, String Jid, String Show, String Type, int Priority) {
    this.nickname = Nickname;
    jid = new JabberId(Jid);
    this.show = Show;
    this.type = Type;
    this.priority = Priority;
  }

  /**
   * jid stays null here, so equals and getFullJid throw NullPointerException until jid is set.
   */
  public Presence() {
    this.nickname = "";
    this.jid = null;
    this.show = "";
    this.type = "";
    this.priority = 0;
  }

  // ----- Public Methods -----

  /** Tests the equality of this Presence with another object. */
  public boolean equals(Object obj) {
    // Contacts are equal when their bare JIDs match, ignoring case and resource.
    if (obj instanceof Presence) {return jid.equals(((Presence) obj).jid);}
    if (obj instanceof JabberId) {return jid.equals(obj);}
    return false; 
  }

  /** Agrees with equals: the hash of the bare JID. */
  public int hashCode() {
    return (jid == null) ? 0 : jid.hashCode();
  }

  /** Shorthand to take the place of the longer <code>jid.fullJid</code>. */
  public String getFullJid() {
    return jid.fullJid;
  }

	/**
	 * Object.clone is shallow, so the copy shares the same JabberId instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
