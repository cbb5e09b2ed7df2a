package teltetix;

import java.util.EventObject;

/**
 * Data for the Progress event of Rcp. Fields keep their defaults until the firing side sets them.
 */
public class RcpProgressEvent extends EventObject {
  public int percentDone = 0;

  public RcpProgressEvent(Object source) {
    super(source);
  }

}
