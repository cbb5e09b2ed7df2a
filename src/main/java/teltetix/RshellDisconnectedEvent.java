package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Rshell. Fields keep their defaults until the firing side sets them.
 */
public class RshellDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RshellDisconnectedEvent(Object source) {
    super(source);
  }

}
