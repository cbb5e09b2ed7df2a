/*
 * Event carrying a message id and an LDAP URL, which start as 0 and null.
 */
package elvovo;

public class LdapsSearchResultReferenceEvent extends java.util.EventObject {
	public int messageId;
	public String ldapUrl;

	// Constructor

	public LdapsSearchResultReferenceEvent(Object source) {
		super(source);
		messageId = 0;
		ldapUrl = null;
	}

}
