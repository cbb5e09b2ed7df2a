package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Imap. Fields keep their defaults until the firing side sets them.
 */
public class ImapPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public ImapPITrailEvent(Object source) {
    super(source);
  }

}
