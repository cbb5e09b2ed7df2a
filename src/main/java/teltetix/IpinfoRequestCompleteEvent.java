package teltetix;

import java.util.EventObject;

/**
 * Data for the RequestComplete event of Ipinfo. Fields keep their defaults until the firing side sets them.
 */
public class IpinfoRequestCompleteEvent extends EventObject {
  public int requestId = 0;
  public int statusCode = 0;
  public String description = null;

  public IpinfoRequestCompleteEvent(Object source) {
    super(source);
  }

}
