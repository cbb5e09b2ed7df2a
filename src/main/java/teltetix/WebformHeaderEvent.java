package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public WebformHeaderEvent(Object source) {
    super(source);
  }

}
