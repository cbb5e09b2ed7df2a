package teltetix;

import java.util.EventObject;

/**
 * Data for the SearchResultReference event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapSearchResultReferenceEvent extends EventObject {
  public int messageId = 0;
  public String ldapUrl = null;

  public LdapSearchResultReferenceEvent(Object source) {
    super(source);
  }

}
