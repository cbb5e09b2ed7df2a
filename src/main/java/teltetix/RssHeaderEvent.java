package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public RssHeaderEvent(Object source) {
    super(source);
  }

}
