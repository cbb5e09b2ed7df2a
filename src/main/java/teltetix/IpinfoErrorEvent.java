package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Ipinfo. Fields keep their defaults until the firing side sets them.
 */
public class IpinfoErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public IpinfoErrorEvent(Object source) {
    super(source);
  }

}
