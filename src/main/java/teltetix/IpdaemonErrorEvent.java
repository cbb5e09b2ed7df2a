package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Ipdaemon. Fields keep their defaults until the firing side sets them.
 */
public class IpdaemonErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public IpdaemonErrorEvent(Object source) {
    super(source);
  }

}
