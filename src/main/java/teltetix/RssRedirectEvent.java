package teltetix;

import java.util.EventObject;

/**
 * Data for the Redirect event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public RssRedirectEvent(Object source) {
    super(source);
  }

}
