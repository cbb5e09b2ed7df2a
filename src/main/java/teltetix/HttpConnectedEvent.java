package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public HttpConnectedEvent(Object source) {
    super(source);
  }

}
