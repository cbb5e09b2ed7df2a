package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Rexec. Fields keep their defaults until the firing side sets them.
 */
public class RexecConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RexecConnectedEvent(Object source) {
    super(source);
  }

}
