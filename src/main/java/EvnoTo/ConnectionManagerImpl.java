/*
 * LdapConnection subclass that only forwards the lock object and listener.
 */
package EvnoTo;

public class ConnectionManagerImpl
  extends LdapConnection {

   public ConnectionManagerImpl (Object lockObject, Object listener)
   {
     super(lockObject, listener);
   }
}
