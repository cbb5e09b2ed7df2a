package teltetix;

import java.util.EventObject;

/**
 * Data for the SearchResult event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapSearchResultEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;

  public LdapSearchResultEvent(Object source) {
    super(source);
  }

}
