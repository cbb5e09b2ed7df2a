package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public TelnetErrorEvent(Object source) {
    super(source);
  }

}
