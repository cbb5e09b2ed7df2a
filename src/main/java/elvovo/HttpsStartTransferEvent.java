package elvovo;

import java.util.EventObject;

/**
 * Data for startTransfer. The numbers stay 0 until the firing side sets them.
 */
public class HttpsStartTransferEvent extends EventObject {
  public int direction = 0;

  public HttpsStartTransferEvent(Object source) {
    super(source);
  }

}
