package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Ipport. Fields keep their defaults until the firing side sets them.
 */
public class IpportConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public IpportConnectionStatusEvent(Object source) {
    super(source);
  }

}
