package teltetix;

import java.util.EventObject;

/**
 * Data for the ConnectionStatus event of Ftp. Fields keep their defaults until the firing side sets them.
 */
public class FtpConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public FtpConnectionStatusEvent(Object source) {
    super(source);
  }

}
