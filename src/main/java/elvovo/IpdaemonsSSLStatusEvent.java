package elvovo;

import java.util.EventObject;

/**
 * Event data for the SSLStatus event, fired with progress messages during the SSL handshake.
 **/
public class IpdaemonsSSLStatusEvent extends EventObject {

  /**
   * The connection that produced this event.
   **/
  public String connectionId;

  /**
   * The status message.
   **/
  public String message;

  /**
   * Creates a new IpdaemonsSSLStatusEvent event.
   **/
  public IpdaemonsSSLStatusEvent(Object source) {
    // EventObject throws IllegalArgumentException on a null source, so callers pass the firing
    // component.
    super(source);
    connectionId = null;
    message = null;
  }
}
