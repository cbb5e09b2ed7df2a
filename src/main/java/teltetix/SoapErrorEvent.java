package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public SoapErrorEvent(Object source) {
    super(source);
  }

}
