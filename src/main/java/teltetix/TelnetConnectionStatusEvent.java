package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public TelnetConnectionStatusEvent(Object source) {
    super(source);
  }

}
