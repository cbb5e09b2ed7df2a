package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Rexec. Fields keep their defaults until the firing side sets them.
 */
public class RexecConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public RexecConnectionStatusEvent(Object source) {
    super(source);
  }

}
