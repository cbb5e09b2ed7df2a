package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public SoapConnectedEvent(Object source) {
    super(source);
  }

}
