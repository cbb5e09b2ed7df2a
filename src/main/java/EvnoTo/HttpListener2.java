package EvnoTo;

/**
 * The HttpListener2 interface combines the HTTP client events with SslEventListener.
 */
public interface HttpListener2 extends HttpEvents, SslEventListener  {
  

}
