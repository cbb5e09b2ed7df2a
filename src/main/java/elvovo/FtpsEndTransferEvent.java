/*
 * Event object carrying the transfer direction when a transfer ends.
 */
package elvovo;

import java.util.EventObject;

public class FtpsEndTransferEvent extends EventObject {
  public int direction = 0;

  public FtpsEndTransferEvent(Object source) {
    super(source);
  }
}
