package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public RestHeaderEvent(Object source) {
    super(source);
  }

}
