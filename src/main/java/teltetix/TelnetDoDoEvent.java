package teltetix;

import java.util.EventObject;

/**
 * Data for the DoDo event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetDoDoEvent extends EventObject {
  public int optionCode = 0;

  public TelnetDoDoEvent(Object source) {
    super(source);
  }

}
