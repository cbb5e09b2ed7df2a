package EvnoTo;

/**
 * The Presence class is used to represent a presence subscription and its state.
 */
public class Presence extends RecordBase {
// Attributes
/**
 * The JID for this presence subscription.
 */
	public Jid jid = null;
/**
 * The presence type.
 */
	public String type = "";
/**
 * The presence the user wishes to show.
 */
	public String show = "";
/**
 * The priority of this presence subscription.
 */
	public int priority = 0;
/**
 * The from address - i.e the address for which the presence is mirrored.
 */
	public String from = "";
	public String subject = "";
	public int flags = 0;
	/*
	 * An optional status message.
	 */
	public String status = "Available.";

/**
 * Creates a new Presence object.
 * @param from The from address, whose presence is mirrored.
 * @param jid The jid of the remote party.
 * @param show The presence the user wishes to show.
 * @param type The presence type
 * @param priority The presence priority
 */
	public Presence(String from, String jid, String show, String type, int priority) {
		this.from = from;
		// Parsed with no default domain or resource.
		this.jid = new Jid(jid);
		this.show = show;
		this.type = type;
		this.priority = priority;
	}

	/**
	 * Leaves jid null, so equals and getFullJid throw NullPointerException until jid is set;
	 * status keeps "Available.".
	 */
	public Presence() {
		from = "";
		jid = null;
		show = "";
		type = "";
		priority = 0;
	}

	/**
 * Compares two Presence objects.
 * <p>
 * This will return true for two Presence objects if their JIDs are the same.
 */
	public boolean equals(Object obj) {
		// Delegates to Jid.equals: bare JIDs match ignoring case, and resources are ignored.
		if (obj instanceof Presence) return jid.equals(((Presence)obj).jid);
		else if (obj instanceof Jid) return jid.equals(obj);
		else return false;
	}

	public int hashCode() {
		return jid == null ? 0 : jid.hashCode();
	}

/**
 * Convenience method to get the Jid full property.
 */
	public String getFullJid() {
		return jid.full;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

}
