/*
 * Event object holding its source and a public int direction, default 0.
 */
package elvovo;

import java.util.EventObject;

public class PopsEndTransferEvent extends EventObject {
  public int direction = 0;

  public PopsEndTransferEvent(Object source) {
    super(source);
  }
}
