/*
 * SSLFirewallControl subclass that only forwards constructor arguments; the two-argument form
 * passes a null socket prototype.
 */
package EvnoTo;

import java.net.Socket;

public class DefaultConnection
  extends SSLFirewallControl
{
  public DefaultConnection(Object lockObject, Object listener)
  {
    this(lockObject, null, listener);
  }

  public DefaultConnection(Object lockObject, Socket socketPrototype, Object listener)
  {
    super(lockObject, socketPrototype, listener);
  }

}
