package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public RssErrorEvent(Object source) {
    super(source);
  }

}
