/*
 * Event object with public direction, byte count, percent, text bytes and EOL fields, defaulting
 * to zero, null or false.
 */
package elvovo;

import java.util.EventObject;

public class PopsTransferEvent extends EventObject {
  public int direction = 0;

  public long bytesTransferred = 0;

  public int percentDone = 0;

  public byte[] text = null;

  public boolean EOL = false;

  public PopsTransferEvent(Object source) {
    super(source);
  }
}
