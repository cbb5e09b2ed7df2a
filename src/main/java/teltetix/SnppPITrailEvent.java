package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Snpp. Fields keep their defaults until the firing side sets them.
 */
public class SnppPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public SnppPITrailEvent(Object source) {
    super(source);
  }

}
