package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Smtp. Fields keep their defaults until the firing side sets them.
 */
public class SmtpConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public SmtpConnectionStatusEvent(Object source) {
    super(source);
  }

}
