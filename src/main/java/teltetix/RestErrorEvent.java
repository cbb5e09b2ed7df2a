package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public RestErrorEvent(Object source) {
    super(source);
  }

}
