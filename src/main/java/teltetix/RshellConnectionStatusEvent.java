package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Rshell. Fields keep their defaults until the firing side sets them.
 */
public class RshellConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public RshellConnectionStatusEvent(Object source) {
    super(source);
  }

}
