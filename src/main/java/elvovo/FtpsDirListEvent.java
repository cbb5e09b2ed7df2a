package elvovo;

import java.util.EventObject;

/**
 * Data for dirList. The numbers stay 0, flags stay false and the other fields stay null until the
 * firing side sets them.
 */
public class FtpsDirListEvent extends EventObject {
  public String dirEntry = null;
  public String fileName = null;
  public boolean isDir = false;
  public long fileSize = 0;
  public String fileTime = null;

  public FtpsDirListEvent(Object source) {
    super(source);
  }

}
