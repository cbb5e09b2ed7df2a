package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Pop. Fields keep their defaults until the firing side sets them.
 */
public class PopConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public PopConnectionStatusEvent(Object source) {
    super(source);
  }

}
