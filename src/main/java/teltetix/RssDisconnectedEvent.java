package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RssDisconnectedEvent(Object source) {
    super(source);
  }

}
