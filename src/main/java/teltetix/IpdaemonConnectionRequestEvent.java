package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionRequest event of Ipdaemon. Fields keep their defaults until the firing side sets them.
 */
public class IpdaemonConnectionRequestEvent extends EventObject {
  public String address = null;
  public int port = 0;
  public boolean accept = false;

  public IpdaemonConnectionRequestEvent(Object source) {
    super(source);
  }

}
