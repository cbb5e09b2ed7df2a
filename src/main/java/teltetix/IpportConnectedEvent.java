package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Ipport. Fields keep their defaults until the firing side sets them.
 */
public class IpportConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public IpportConnectedEvent(Object source) {
    super(source);
  }

}
