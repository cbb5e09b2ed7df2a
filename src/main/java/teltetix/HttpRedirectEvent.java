package teltetix;

import java.util.EventObject;

/**
 * Data for the Redirect event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public HttpRedirectEvent(Object source) {
    super(source);
  }

}
