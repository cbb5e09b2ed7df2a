package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RestDisconnectedEvent(Object source) {
    super(source);
  }

}
