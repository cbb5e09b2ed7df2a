package teltetix;

import java.util.EventObject;

/**
 * Data for the Transfer event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomTransferEvent extends EventObject {
  public int direction = 0;
  public long bytesTransferred = 0L;
  public int percentDone = 0;
  public byte[] text = null;

  public AtomTransferEvent(Object source) {
    super(source);
  }

}
