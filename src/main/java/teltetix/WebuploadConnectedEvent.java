package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WebuploadConnectedEvent(Object source) {
    super(source);
  }

}
