package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public NntpConnectionStatusEvent(Object source) {
    super(source);
  }

}
