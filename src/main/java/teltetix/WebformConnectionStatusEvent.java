package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public WebformConnectionStatusEvent(Object source) {
    super(source);
  }

}
