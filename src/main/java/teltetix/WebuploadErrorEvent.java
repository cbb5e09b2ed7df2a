package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public WebuploadErrorEvent(Object source) {
    super(source);
  }

}
