package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Tftp. Fields keep their defaults until the firing side sets them.
 */
public class TftpErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public TftpErrorEvent(Object source) {
    super(source);
  }

}
