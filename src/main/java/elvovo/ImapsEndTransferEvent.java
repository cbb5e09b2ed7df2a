package elvovo;

import java.util.EventObject;

/**
 * Information about the end of a transfer.
 */
public class ImapsEndTransferEvent extends EventObject {

  /**
   * Plain public field starting at 0; listeners read it directly.
   */
  public int direction = 0;
  // The direction of the data transfer.

  public ImapsEndTransferEvent(Object source) {
    super(source);
  }
}
