package teltetix;

import java.util.EventObject;

/**
 * Data for the Transfer event of Soap. Fields keep their defaults until the firing side sets them.
 */
public class SoapTransferEvent extends EventObject {
  public int direction = 0;
  public long bytesTransferred = 0L;
  public int percentDone = 0;

  public SoapTransferEvent(Object source) {
    super(source);
  }

}
