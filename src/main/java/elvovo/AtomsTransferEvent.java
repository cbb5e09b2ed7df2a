/*
 * Carries the direction, the byte count, the percent done and the transferred bytes to
 * AtomsEventListener.transfer.
 */
package elvovo;

import java.util.EventObject;

public class AtomsTransferEvent extends EventObject {
  public int direction = 0;
  public long bytesTransferred = 0;
  public int percentDone = 0;
  public byte[] text = null;

  public AtomsTransferEvent(Object source) {
    super(source);
  }

}
