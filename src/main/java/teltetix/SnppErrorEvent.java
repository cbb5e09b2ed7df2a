package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Snpp. Fields keep their defaults until the firing side sets them.
 */
public class SnppErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public SnppErrorEvent(Object source) {
    super(source);
  }

}
