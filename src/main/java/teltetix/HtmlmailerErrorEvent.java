package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Htmlmailer. Fields keep their defaults until the firing side sets them.
 */
public class HtmlmailerErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public HtmlmailerErrorEvent(Object source) {
    super(source);
  }

}
