package teltetix;

import java.util.EventObject;

/**
 * Data for the Response event of Dns. Fields keep their defaults until the firing side sets them.
 */
public class DnsResponseEvent extends EventObject {
  public int requestId = 0;
  public String domain = null;
  public int statusCode = 0;
  public String description = null;
  public boolean authoritative = false;

  public DnsResponseEvent(Object source) {
    super(source);
  }

}
