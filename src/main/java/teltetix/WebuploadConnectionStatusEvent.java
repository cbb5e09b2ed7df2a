package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public WebuploadConnectionStatusEvent(Object source) {
    super(source);
  }

}
