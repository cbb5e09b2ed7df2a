package teltetix;

import java.util.EventObject;

/**
 * Data for the ExtendedResponse event of Ldap. Fields keep their defaults until the firing side sets them.
 */
public class LdapExtendedResponseEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;
  public int resultCode = 0;
  public String description = null;
  public String responseName = null;
  public byte[] responseValue = null;

  public LdapExtendedResponseEvent(Object source) {
    super(source);
  }

}
