package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Rexec. Fields keep their defaults until the firing side sets them.
 */
public class RexecDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RexecDisconnectedEvent(Object source) {
    super(source);
  }

}
