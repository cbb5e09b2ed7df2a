package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Pop. Fields keep their defaults until the firing side sets them.
 */
public class PopErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public PopErrorEvent(Object source) {
    super(source);
  }

}
