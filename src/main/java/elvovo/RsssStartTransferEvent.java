/*
 * Event object carrying a transfer direction that is 0 until it is assigned.
 */
package elvovo;

import java.util.EventObject;

public class RsssStartTransferEvent extends EventObject {

  public int direction;

  public RsssStartTransferEvent(Object source) {
    super(source);
    direction = 0;
  }

}
