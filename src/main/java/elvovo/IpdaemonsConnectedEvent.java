package elvovo;

import java.util.EventObject;

/**
 * Event raised when a client connection has been established.
 */
public class IpdaemonsConnectedEvent extends EventObject {

  /**
    Identifier of the connection.
  */
  public String connectionId;
  /**
    The status code of the connection.
  */
  public int statusCode;
  /**
    A description of the connection status.
  */
  public String description;

  /* Constructor method.
     All fields are initialized */

  public IpdaemonsConnectedEvent(Object source) {
    // source is the Ipdaemons instance that fires the event. Its fireConnected method fills these
    // fields before the listener runs.
    super(source);
    connectionId = null;
    statusCode = 0;
    description = null;
  }
}
