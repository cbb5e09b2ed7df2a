package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Pop. Fields keep their defaults until the firing side sets them.
 */
public class PopPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public PopPITrailEvent(Object source) {
    super(source);
  }

}
