package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Whois. Fields keep their defaults until the firing side sets them.
 */
public class WhoisErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public WhoisErrorEvent(Object source) {
    super(source);
  }

}
