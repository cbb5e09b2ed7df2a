package teltetix;

import java.util.EventObject;

/**
 * Data for the Status event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public RssStatusEvent(Object source) {
    super(source);
  }

}
