package teltetix;

import java.util.EventObject;

/**
 * Data for the SearchPage event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapSearchPageEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;
  public int resultCode = 0;
  public String description = null;
  public boolean cancelSearch = false;

  public LdapSearchPageEvent(Object source) {
    super(source);
  }

}
