package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Ipport. Fields keep their defaults until the firing side sets them.
 */
public class IpportErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public IpportErrorEvent(Object source) {
    super(source);
  }

}
