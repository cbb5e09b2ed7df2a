package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Filemailer. Fields keep their defaults until the firing side sets them.
 */
public class FilemailerConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public FilemailerConnectionStatusEvent(Object source) {
    super(source);
  }

}
