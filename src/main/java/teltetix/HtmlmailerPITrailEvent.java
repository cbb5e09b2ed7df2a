package teltetix;

import java.util.EventObject;

/**
 * Data for the PITrail event of Htmlmailer. Fields keep their defaults until the firing side sets them.
 */
public class HtmlmailerPITrailEvent extends EventObject {
  public int direction = 0;
  public String message = null;

  public HtmlmailerPITrailEvent(Object source) {
    super(source);
  }

}
