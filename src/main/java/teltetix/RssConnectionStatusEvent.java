package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public RssConnectionStatusEvent(Object source) {
    super(source);
  }

}
