/*
 * Carries a transfer direction, 0 by default, to AtomsEventListener.endTransfer.
 */
package elvovo;

import java.util.EventObject;

public class AtomsEndTransferEvent extends EventObject {
  public int direction = 0;

  public AtomsEndTransferEvent(Object source) {
    super(source);
  }

}
