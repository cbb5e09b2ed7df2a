package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Whois. Fields keep their defaults until the firing side sets them.
 */
public class WhoisConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public WhoisConnectedEvent(Object source) {
    super(source);
  }

}
