package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Smtp. Fields keep their defaults until the firing side sets them.
 */
public class SmtpPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public SmtpPITrailEvent(Object source) {
    super(source);
  }

}
