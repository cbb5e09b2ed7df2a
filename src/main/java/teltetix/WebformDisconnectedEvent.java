package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WebformDisconnectedEvent(Object source) {
    super(source);
  }

}
