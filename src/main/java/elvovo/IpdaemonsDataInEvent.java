package elvovo;

import java.util.EventObject;

/**
 * Event raised when data is received from a client.
 * The <code>connectionId</code> parameter identifies the client of interest.
 */
public class IpdaemonsDataInEvent extends EventObject {

  /**
    Identifier of the connection.
  */
  public String connectionId;
  /**
    The data received.
  */
  public byte[] text;
  /**
    Whether the end of a line was reached.
  */
  public boolean EOL;

  /* Constructor method.
     All fields are initialized */

  public IpdaemonsDataInEvent(Object source) {
    // fireDataIn fills these fields. text is the engine's array, handed over without a copy.
    super(source);
    connectionId = null;
    text = null;
    EOL = false;
  }
}
