package teltetix;

import java.util.EventObject;

/**
 * Data for the DataIn event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetDataInEvent extends EventObject {
  public byte[] text = null;

  public TelnetDataInEvent(Object source) {
    super(source);
  }

}
