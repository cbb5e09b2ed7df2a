package teltetix;

import java.util.EventObject;

/**
 * Data for the OPMLHeader event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssOPMLHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public RssOPMLHeaderEvent(Object source) {
    super(source);
  }

}
