package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public RestConnectedEvent(Object source) {
    super(source);
  }

}
