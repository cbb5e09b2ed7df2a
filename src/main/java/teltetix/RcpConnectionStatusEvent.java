package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Rcp. Fields keep their defaults until the firing side sets them.
 */
public class RcpConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public RcpConnectionStatusEvent(Object source) {
    super(source);
  }

}
