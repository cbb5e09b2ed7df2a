package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public LdapDisconnectedEvent(Object source) {
    super(source);
  }

}
