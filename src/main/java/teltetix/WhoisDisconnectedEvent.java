package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Whois. Fields keep their defaults until the firing side sets them.
 */
public class WhoisDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WhoisDisconnectedEvent(Object source) {
    super(source);
  }

}
