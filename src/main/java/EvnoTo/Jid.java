package EvnoTo;

/**
 * The Jid class represents a valid Jabber ID (JID) and allows to
 * easily parse and obtain information about an arbitrary JID.
 */
public class Jid {
	/**
	 * The JID, without the resource part. For example,
	 *  bob@example.com/Resource results in bare = bob@example.com.
	 */
	public String bare = "";
	/**
	 * The full JID.
	 */
	public String full = "";
	/**
	 * The user ID field in a full JID (username). For example,
	 *  bob@example.com/Resource results in user = "bob".
	 */
	public String user = "";
	/**
	 * The domain field in a full JID. For example,
	 *  bob@example.com/Resource results in domain = "example.com".
	 */
	public String domain = "";
	/**
	 * The resource name field in a full JID (optional). For example,
	 *  bob@example.com/Resource results in resource = "Resource".
	 */
	public String resource = "";

	/**
	 * Initializes a new Jid object with a new Jabber ID.
	 *
	 */
	public Jid(String jid) {
		parse(jid, "", "");
	}

	/**
	 * Initializes a new Jid object with a new Jabber ID.
	 *
	 */
	public Jid(String jid, String domain) {
		parse(jid, domain, "");
	}

	/**
	 * Initializes a new Jid object with a new Jabber ID.
	 *
	 */
	public Jid(String jid, String domain, String resource) {
		parse(jid, domain, resource);
	}

/**
 * Clears the fields in the Jid
 */
	public void clear() {
		resource = "";
		domain = "";
		user = "";
		full = "";
		bare = "";
	}

/**
 * Parses a JID from a Jabber ID
 * @param jid the Jabber ID
 */
	public void parse(String jid, String resourceDomain, String defaultResource) {
		// Resets every field first, so parts absent from this JID don't keep values from an
		// earlier parse.
		clear();

		int resourceIndex = jid.indexOf("/");

		if (resourceIndex >= 0) {
			resource = jid.substring(resourceIndex + 1);
			user = jid.substring(0, resourceIndex);
		}
		else {
			resource = defaultResource;
			user = jid;
		}

		// Only text before the resource is searched; "a@b@c" gives user "a" and domain "b@c".
		int userIndex = user.indexOf("@");
		if (userIndex >= 0) {
			domain = user.substring(userIndex + 1);
			user = user.substring(0, userIndex);
		}
		else {
			// With no "@" the whole string stays in user: new Jid("example.com") gives user
			// "example.com" and an empty domain.
			domain = resourceDomain;
		}

		// The "@" is written only when both user and domain are non-empty.
		if (user.length() == 0) {
			bare = domain;
		}
		else if (domain.length() == 0) {
			bare = user;
		}
		else {
			bare = user + "@" + domain;
		}

		if (resource.length() == 0) {
			full = bare;
		}
		else {
			full = bare + "/" + resource;
		}
	}

/**
 * Returns bare JID
 */
	public String getUserAtDomain() {
		// Built from the current fields, so it follows direct edits that bare does not.
		if (user.length() == 0) return domain;
		else if (domain.length() == 0) return user;
		else return user + "@" + domain;
	}

/**
 * Returns the full Jabber ID
 */
	public String getFullJid() {
		String userAtDomain = getUserAtDomain();

		if (resource.length() == 0) {
			return userAtDomain;
		}
		else {
			return userAtDomain + "/" + resource;
		}
	}

/**
 * Compares two JIDs.
 * <p>
 * This will return true for two JIDs if their bare JIDs are equal, ignoring case.
 * @param obj The Jid object to compare to
 */
	public boolean equals(Object obj) {
		// Only bare is compared: the resource is ignored, and a String holding the bare JID also
		// counts as equal.
		if (obj instanceof Jid) return bare.equalsIgnoreCase(((Jid)obj).bare);
		else if (obj instanceof String) return bare.equalsIgnoreCase(((String)obj));
		else return false;
	}

	public int hashCode() {
		int h = 0;
		for (int i = 0; i < bare.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(bare.charAt(i)));
		}
		return h;
	}
}
