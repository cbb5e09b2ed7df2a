package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public SoapConnectionStatusEvent(Object source) {
    super(source);
  }

}
