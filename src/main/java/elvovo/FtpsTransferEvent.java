/*
 * Transfer progress event: direction, byte count, percent done and a text buffer.
 */
package elvovo;

import java.util.EventObject;

public class FtpsTransferEvent extends EventObject {
  public int direction = 0;

  public long bytesTransferred = 0L;

  public int percentDone = 0;

  public byte[] text = null;

  public FtpsTransferEvent(Object source) {
    super(source);
  }
}
