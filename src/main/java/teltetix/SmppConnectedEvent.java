package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Smpp. Fields keep their defaults until the firing side sets them.
 */
public class SmppConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public SmppConnectedEvent(Object source) {
    super(source);
  }

}
