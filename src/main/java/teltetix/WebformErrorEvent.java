package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Webform. Fields keep their defaults until the firing side sets them.
 */
public class WebformErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public WebformErrorEvent(Object source) {
    super(source);
  }

}
