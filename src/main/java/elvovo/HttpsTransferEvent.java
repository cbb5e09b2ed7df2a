package elvovo;

import java.util.EventObject;

/**
 * Data for transfer. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class HttpsTransferEvent extends EventObject {
  public int direction = 0;
  public long bytesTransferred = 0;
  public int percentDone = 0;
  public byte[] text = null;

  public HttpsTransferEvent(Object source) {
    super(source);
  }

}
