package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Ipport. Fields keep their defaults until the firing side sets them.
 */
public class IpportDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public IpportDisconnectedEvent(Object source) {
    super(source);
  }

}
