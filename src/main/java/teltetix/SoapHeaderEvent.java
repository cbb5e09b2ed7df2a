package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public SoapHeaderEvent(Object source) {
    super(source);
  }

}
