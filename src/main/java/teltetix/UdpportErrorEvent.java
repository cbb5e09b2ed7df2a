package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Udpport. Fields keep their defaults until the firing side sets them.
 */
public class UdpportErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public UdpportErrorEvent(Object source) {
    super(source);
  }

}
