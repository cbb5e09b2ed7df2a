package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Filemailer. Fields keep their defaults until the firing side sets them.
 */
public class FilemailerPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public FilemailerPITrailEvent(Object source) {
    super(source);
  }

}
