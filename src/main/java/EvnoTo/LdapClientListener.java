package EvnoTo;

/**
 * Combines LDAP events with Device2 and declares no methods of its own.
 */
public interface LdapClientListener
  extends LdapEventListener, Device2
{

}
