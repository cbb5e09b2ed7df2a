package elvovo;

import java.util.EventObject;

/**
 * Information about the start of a transfer.
 */
public class ImapsStartTransferEvent extends EventObject {

  /**
   * Plain public field starting at 0; listeners read it directly.
   */
  public int direction = 0;
  // The direction of the data transfer.

  public ImapsStartTransferEvent(Object source) {
    super(source);
  }
}
