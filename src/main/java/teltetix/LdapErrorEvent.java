package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public LdapErrorEvent(Object source) {
    super(source);
  }

}
