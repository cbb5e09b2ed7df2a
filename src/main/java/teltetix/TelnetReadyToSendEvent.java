package teltetix;

import java.util.EventObject;

/**
 * Data for the ReadyToSend event of Telnet. Fields keep their defaults until the firing side sets them.
 */
public class TelnetReadyToSendEvent extends EventObject {

  public TelnetReadyToSendEvent(Object source) {
    super(source);
  }

}
