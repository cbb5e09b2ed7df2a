package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public TelnetConnectedEvent(Object source) {
    super(source);
  }

}
