package teltetix;

import java.util.EventObject;

/**
 * Data for the PI event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestPIEvent extends EventObject {
  public String text = null;

  public RestPIEvent(Object source) {
    super(source);
  }

}
