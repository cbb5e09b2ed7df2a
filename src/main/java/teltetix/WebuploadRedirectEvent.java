package teltetix;

import java.util.EventObject;

/**
 * Data for the Redirect event of Webupload. Fields keep their defaults until the firing side sets them.
 */
public class WebuploadRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public WebuploadRedirectEvent(Object source) {
    super(source);
  }

}
