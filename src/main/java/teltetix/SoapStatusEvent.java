package teltetix;

import java.util.EventObject;

/**
 * Data for the Status event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public SoapStatusEvent(Object source) {
    super(source);
  }

}
