package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Dns. Fields keep their defaults until the firing side sets them.
 */
public class DnsErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public DnsErrorEvent(Object source) {
    super(source);
  }

}
