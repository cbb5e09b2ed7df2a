package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Snpp. Fields keep their defaults until the firing side sets them.
 */
public class SnppConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public SnppConnectionStatusEvent(Object source) {
    super(source);
  }

}
