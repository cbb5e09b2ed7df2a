package teltetix;

import java.util.EventObject;

/**
 * Data for the Status event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public HttpStatusEvent(Object source) {
    super(source);
  }

}
