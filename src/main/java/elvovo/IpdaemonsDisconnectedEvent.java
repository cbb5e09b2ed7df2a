package elvovo;

import java.util.EventObject;

/**
 * Event raised when a client connection is closed.
 */
public class IpdaemonsDisconnectedEvent extends EventObject {

  /**
    Identifier of the connection.
  */
  public String connectionId;
  /**
    The status code for the disconnection.
  */
  public int statusCode;
  /**
    A description of the disconnection.
  */
  public String description;

  /* Constructor method.
     All fields are initialized */

  public IpdaemonsDisconnectedEvent(Object source) {
    // source is the firing Ipdaemons instance. fireDisconnected fills these fields before the
    // listener runs.
    super(source);
    connectionId = null;
    statusCode = 0;
    description = null;
  }
}
