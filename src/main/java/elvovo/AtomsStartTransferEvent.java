/*
 * Carries a transfer direction, 0 by default, to AtomsEventListener.startTransfer.
 */
package elvovo;

import java.util.EventObject;

public class AtomsStartTransferEvent extends EventObject {
  public int direction = 0;

  public AtomsStartTransferEvent(Object source) {
    super(source);
  }

}
