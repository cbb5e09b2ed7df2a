package teltetix;

import java.util.EventObject;

/**
 * Data for the Wont event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetWontEvent extends EventObject {
  public int optionCode = 0;

  public TelnetWontEvent(Object source) {
    super(source);
  }

}
