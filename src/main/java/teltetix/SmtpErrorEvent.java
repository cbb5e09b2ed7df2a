package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Smtp. Fields keep their defaults until the firing side sets them.
 */
public class SmtpErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public SmtpErrorEvent(Object source) {
    super(source);
  }

}
