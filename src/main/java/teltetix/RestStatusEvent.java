package teltetix;

import java.util.EventObject;

/**
 * Data for the Status event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public RestStatusEvent(Object source) {
    super(source);
  }

}
