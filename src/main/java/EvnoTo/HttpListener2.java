package EvnoTo;

/**
 * The HttpListener2 interface combines the HTTP client events with Device2.
 */
public interface HttpListener2 extends HttpEvents, Device2  {
  

}
