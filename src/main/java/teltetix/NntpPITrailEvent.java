package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public NntpPITrailEvent(Object source) {
    super(source);
  }

}
