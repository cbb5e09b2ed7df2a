package teltetix;

import java.util.EventObject;

/**
 * Data for the Result event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapResultEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;
  public int resultCode = 0;
  public String description = null;

  public LdapResultEvent(Object source) {
    super(source);
  }

}
