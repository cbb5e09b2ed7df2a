package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Smpp. Fields keep their defaults until the firing side sets them.
 */
public class SmppConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public SmppConnectionStatusEvent(Object source) {
    super(source);
  }

}
