package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public TelnetDisconnectedEvent(Object source) {
    super(source);
  }

}
