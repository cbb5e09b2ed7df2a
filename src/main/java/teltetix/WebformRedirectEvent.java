package teltetix;

import java.util.EventObject;

/**
 * Data for the Redirect event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public WebformRedirectEvent(Object source) {
    super(source);
  }

}
