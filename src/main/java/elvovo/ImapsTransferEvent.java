package elvovo;

import java.util.EventObject;

/**
 * Reports the progress of a transfer.
 */
public class ImapsTransferEvent extends EventObject {

  /**
   * All fields are public and mutable. They keep these defaults unless assigned before listeners
   * receive the event.
   */
  public int direction = 0;
  // The direction of the data transfer.

  public long bytesTransferred = 0L;
  // The number of bytes transferred.

  public int percentDone = 0;
  // The degree of progress of the transfer.

  public String text = null;
  // The data being transferred.

  public ImapsTransferEvent(Object source) {
    super(source);
  }
}
