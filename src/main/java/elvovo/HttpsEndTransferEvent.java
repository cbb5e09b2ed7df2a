package elvovo;

import java.util.EventObject;

/**
 * Data for endTransfer. The numbers stay 0 until the firing side sets them.
 */
public class HttpsEndTransferEvent extends EventObject {
  public int direction = 0;

  public HttpsEndTransferEvent(Object source) {
    super(source);
  }

}
