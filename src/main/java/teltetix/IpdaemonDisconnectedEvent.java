package teltetix;

import java.util.EventObject;

/**
 * Data for the Disconnected event of Ipdaemon. Fields keep their defaults until the firing side sets them.
 */
public class IpdaemonDisconnectedEvent extends EventObject {
  public String connectionId = null;
  public int statusCode = 0;
  public String description = null;

  public IpdaemonDisconnectedEvent(Object source) {
    super(source);
  }

}
