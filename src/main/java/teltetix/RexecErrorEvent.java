package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Rexec. Fields keep their defaults until the firing side sets them.
 */
public class RexecErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public RexecErrorEvent(Object source) {
    super(source);
  }

}
