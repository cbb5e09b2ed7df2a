package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public HttpConnectionStatusEvent(Object source) {
    super(source);
  }

}
