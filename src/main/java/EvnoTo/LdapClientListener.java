package EvnoTo;

/**
 * Combines LDAP events with SslEventListener and declares no methods of its own.
 */
public interface LdapClientListener
  extends LdapEventListener, SslEventListener
{

}
