package teltetix;

import java.util.EventObject;

/**
 * Data for the Status event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public WebformStatusEvent(Object source) {
    super(source);
  }

}
