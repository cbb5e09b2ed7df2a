package teltetix;

import java.util.EventObject;

/**
 * Data for the Redirect event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public RestRedirectEvent(Object source) {
    super(source);
  }

}
