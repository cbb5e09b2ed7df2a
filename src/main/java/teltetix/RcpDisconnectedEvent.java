package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Rcp. Fields keep their defaults until the firing side sets them.
 */
public class RcpDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RcpDisconnectedEvent(Object source) {
    super(source);
  }

}
