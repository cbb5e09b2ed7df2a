package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public LdapConnectedEvent(Object source) {
    super(source);
  }

}
