package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RssConnectedEvent(Object source) {
    super(source);
  }

}
