package teltetix;

import java.util.EventObject;

/**
 * Data for the DirList event of Ftp. Fields keep their defaults until the firing side sets them.
 */
public class FtpDirListEvent extends EventObject {
  public String dirEntry = null;
  public String fileName = null;
  public boolean isDir = false;
  public long fileSize = 0L;
  public String fileTime = null;

  public FtpDirListEvent(Object source) {
    super(source);
  }

}
