package teltetix;

import java.util.EventObject;

/**
 * Data for the Dont event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetDontEvent extends EventObject {
  public int optionCode = 0;

  public TelnetDontEvent(Object source) {
    super(source);
  }

}
