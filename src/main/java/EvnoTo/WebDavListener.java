package EvnoTo;

/**
 * The WebDavListener interface combines the HTTP client events with SslEventListener.
 */
public interface WebDavListener extends HttpEvents, SslEventListener  {
  

}
