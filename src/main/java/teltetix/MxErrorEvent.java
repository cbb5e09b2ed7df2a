package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Mx. Fields keep their defaults until the firing side sets them.
 */
public class MxErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public MxErrorEvent(Object source) {
    super(source);
  }

}
