package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomEndTransferEvent extends EventObject {
  public int direction = 0;

  public AtomEndTransferEvent(Object source) {
    super(source);
  }

}
