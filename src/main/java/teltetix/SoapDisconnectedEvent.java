package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public SoapDisconnectedEvent(Object source) {
    super(source);
  }

}
