package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Rcp. Fields keep their defaults until the firing side sets them.
 */
public class RcpErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public RcpErrorEvent(Object source) {
    super(source);
  }

}
