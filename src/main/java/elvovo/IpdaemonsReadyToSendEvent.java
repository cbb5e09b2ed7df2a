package elvovo;

import java.util.EventObject;

/**
 * Event raised when data can be sent to a client.
 */
public class IpdaemonsReadyToSendEvent extends EventObject {

  /**
    Identifier of the connection.
  */
  public String connectionId;

  /* Constructor method.
     All fields are initialized */

  public IpdaemonsReadyToSendEvent(Object source) {
    // fireReadyToSend sets connectionId before the listener runs.
    super(source);
    connectionId = null;
  }
}
