package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WebuploadDisconnectedEvent(Object source) {
    super(source);
  }

}
