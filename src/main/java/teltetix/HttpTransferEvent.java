package teltetix;

import java.util.EventObject;

/**
 * Data for the Transfer event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpTransferEvent extends EventObject {
  public int direction = 0;
  public long bytesTransferred = 0L;
  public int percentDone = 0;
  public byte[] text = null;

  public HttpTransferEvent(Object source) {
    super(source);
  }

}
