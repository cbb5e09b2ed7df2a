package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public RestConnectionStatusEvent(Object source) {
    super(source);
  }

}
