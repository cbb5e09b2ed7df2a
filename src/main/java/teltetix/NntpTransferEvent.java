package teltetix;

import java.util.EventObject;

/**
 * Data for the Transfer event of Nntp. Fields keep their defaults until the firing side sets them.
 */
public class NntpTransferEvent extends EventObject {
  public int direction = 0;
  public long bytesTransferred = 0L;
  public int percentDone = 0;
  public byte[] text = null;
  public boolean EOL = false;

  public NntpTransferEvent(Object source) {
    super(source);
  }

}
