package teltetix;

import java.util.EventObject;

/**
 * Data for the SubOption event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetSubOptionEvent extends EventObject {
  public byte[] subOption = null;

  public TelnetSubOptionEvent(Object source) {
    super(source);
  }

}
