package teltetix;

import java.util.EventObject;

/**
 * Data for the EndTransfer event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapEndTransferEvent extends EventObject {
  public int direction = 0;

  public SoapEndTransferEvent(Object source) {
    super(source);
  }

}
