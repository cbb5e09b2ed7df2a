/*
 * Event object with a source and a public int direction, initially 0.
 */
package elvovo;

import java.util.EventObject;

public class PopsStartTransferEvent extends EventObject {
  public int direction = 0;

  public PopsStartTransferEvent(Object source) {
    super(source);
  }
}
