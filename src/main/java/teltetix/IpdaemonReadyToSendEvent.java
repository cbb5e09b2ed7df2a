package teltetix;

import java.util.EventObject;

/**
 * Data for the ReadyToSend event of Ipdaemon. Fields keep their defaults until the firing side sets them.
 */
public class IpdaemonReadyToSendEvent extends EventObject {
  public String connectionId = null;

  public IpdaemonReadyToSendEvent(Object source) {
    super(source);
  }

}
