package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Smpp. Fields keep their defaults until the firing side sets them.
 */
public class SmppDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public SmppDisconnectedEvent(Object source) {
    super(source);
  }

}
