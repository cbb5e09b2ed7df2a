/*
 * Event object for transfer progress, holding a direction, a long byte count, a percentage and a
 * text byte array, all zero or null initially.
 */
package elvovo;

import java.util.EventObject;

public class RsssTransferEvent extends EventObject {

  public int direction;
  public long bytesTransferred;
  public int percentDone;
  public byte[] text;

  public RsssTransferEvent(Object source) {
    super(source);
    direction = 0;
    bytesTransferred = 0;
    percentDone = 0;
    text = null;
  }

}
