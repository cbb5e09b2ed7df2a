package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Htmlmailer. Fields keep their defaults until the firing side sets them.
 */
public class HtmlmailerConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public HtmlmailerConnectionStatusEvent(Object source) {
    super(source);
  }

}
