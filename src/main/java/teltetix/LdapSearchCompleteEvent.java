package teltetix;

import java.util.EventObject;

/**
 * Data for the SearchComplete event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapSearchCompleteEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;
  public int resultCode = 0;
  public String description = null;

  public LdapSearchCompleteEvent(Object source) {
    super(source);
  }

}
