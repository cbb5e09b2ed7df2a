package teltetix;

import java.util.EventObject;

/**
 * Data for the OPMLOutline event of Rss. Fields keep their defaults until the firing side sets them.
 */
public class RssOPMLOutlineEvent extends EventObject {
  public int level = 0;
  public String text = null;
  public String typeName = null;
  public String title = null;
  public String URL = null;
  public String XMLURL = null;
  public String HTMLURL = null;
  public String created = null;
  public String description = null;
  public String otherAttrs = null;

  public RssOPMLOutlineEvent(Object source) {
    super(source);
  }

}
