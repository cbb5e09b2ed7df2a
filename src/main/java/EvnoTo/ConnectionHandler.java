/*
 * Combines the TCP and SSL event listener interfaces into one type, adding no methods.
 */
package EvnoTo;

public interface ConnectionHandler
  extends TcpEventListener, SslEventListener
{

}
