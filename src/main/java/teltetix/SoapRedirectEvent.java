package teltetix;

import java.util.EventObject;

/**
 * Data for the Redirect event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public SoapRedirectEvent(Object source) {
    super(source);
  }

}
