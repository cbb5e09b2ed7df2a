package teltetix;

import java.util.EventObject;

/**
 * Data for the DataIn event of Ipdaemon. Fields keep their defaults until the firing side sets them.
 */
public class IpdaemonDataInEvent extends EventObject {
  public String connectionId = null;
  public byte[] text = null;
  public boolean EOL = false;

  public IpdaemonDataInEvent(Object source) {
    super(source);
  }

}
