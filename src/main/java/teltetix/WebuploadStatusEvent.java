package teltetix;

import java.util.EventObject;

/**
 * Data for the Status event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public WebuploadStatusEvent(Object source) {
    super(source);
  }

}
