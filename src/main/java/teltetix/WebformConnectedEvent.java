package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WebformConnectedEvent(Object source) {
    super(source);
  }

}
