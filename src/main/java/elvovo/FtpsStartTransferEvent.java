/*
 * Event object carrying the transfer direction when a transfer starts.
 */
package elvovo;

import java.util.EventObject;

public class FtpsStartTransferEvent extends EventObject {
  public int direction = 0;

  public FtpsStartTransferEvent(Object source) {
    super(source);
  }
}
