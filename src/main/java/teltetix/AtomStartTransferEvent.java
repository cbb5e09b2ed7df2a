package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomStartTransferEvent extends EventObject {
  public int direction = 0;

  public AtomStartTransferEvent(Object source) {
    super(source);
  }

}
