package teltetix;

import java.util.EventObject;

/**
 * Data for the Will event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetWillEvent extends EventObject {
  public int optionCode = 0;

  public TelnetWillEvent(Object source) {
    super(source);
  }

}
