package teltetix;

import java.util.EventObject;

/**
 * Data for the StartTransfer event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapStartTransferEvent extends EventObject {
  public int direction = 0;

  public SoapStartTransferEvent(Object source) {
    super(source);
  }

}
