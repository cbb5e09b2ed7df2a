package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Ftp. Fields keep their defaults until the firing side sets them.
 */
public class FtpErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public FtpErrorEvent(Object source) {
    super(source);
  }

}
