package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public WebuploadHeaderEvent(Object source) {
    super(source);
  }

}
