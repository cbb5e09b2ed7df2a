package teltetix;

import java.util.EventObject;

/**
 * Data for the Command event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetCommandEvent extends EventObject {
  public int commandCode = 0;

  public TelnetCommandEvent(Object source) {
    super(source);
  }

}
