package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Whois. Fields keep their defaults until the firing side sets them.
 */
public class WhoisConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public WhoisConnectionStatusEvent(Object source) {
    super(source);
  }

}
