package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpErrorEvent extends EventObject {
  public String description = null;
  public int errorCode = 0;

  public NntpErrorEvent(Object source) {
    super(source);
  }

}
