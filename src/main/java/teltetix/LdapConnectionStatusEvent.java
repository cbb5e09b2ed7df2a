package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public LdapConnectionStatusEvent(Object source) {
    super(source);
  }

}
