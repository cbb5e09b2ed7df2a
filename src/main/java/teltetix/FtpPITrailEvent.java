package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Ftp. Fields keep their defaults until the firing side sets them.
 */
public class FtpPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public FtpPITrailEvent(Object source) {
    super(source);
  }

}
