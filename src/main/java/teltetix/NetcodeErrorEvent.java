package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Netcode. Fields keep their defaults until the firing side sets them.
 */
public class NetcodeErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public NetcodeErrorEvent(Object source) {
    super(source);
  }

}
