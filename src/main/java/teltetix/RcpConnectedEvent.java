package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Rcp. Fields keep their defaults until the firing side sets them.
 */
public class RcpConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RcpConnectedEvent(Object source) {
    super(source);
  }

}
