package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public HttpDisconnectedEvent(Object source) {
    super(source);
  }

}
