/*
 * Event object whose only added datum is the transfer direction, which starts at 0.
 */
package elvovo;

import java.util.EventObject;

public class RsssEndTransferEvent extends EventObject {

  public int direction;

  public RsssEndTransferEvent(Object source) {
    super(source);
    direction = 0;
  }

}
