package teltetix;

import java.util.EventObject;

/**
 * Data for the Connected event of Ipdaemon. Fields keep their defaults until the firing side sets them.
 */
public class IpdaemonConnectedEvent extends EventObject {
  public String connectionId = null;
  public int statusCode = 0;
  public String description = null;

  public IpdaemonConnectedEvent(Object source) {
    super(source);
  }

}
