/*
 * Event object describing one outline entry through public string fields and an integer level. The
 * level starts at 0 and every string field starts at null.
 */
package elvovo;

import java.util.EventObject;

public class RsssOPMLOutlineEvent extends EventObject {

  public int level;
  public String text;
  public String typeName;
  public String title;
  public String URL;
  public String XMLURL;
  public String HTMLURL;
  public String created;
  public String description;
  public String otherAttrs;

  public RsssOPMLOutlineEvent(Object source) {
    super(source);
    level = 0;
    text = null;
    typeName = null;
    title = null;
    URL = null;
    XMLURL = null;
    HTMLURL = null;
    created = null;
    description = null;
    otherAttrs = null;
  }

}
