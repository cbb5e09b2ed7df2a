/*
 * The constructor sets only zero, null or false defaults; the fields are public so whoever raises
 * the event fills them before delivery.
 */
package elvovo;

import java.util.EventObject;

public class NntpsTransferEvent extends EventObject {
  // class that can be queried for event details 
  
  public int direction;
  public long bytesTransferred;
  public int percentDone;
  public byte[] text;
  public boolean EOL;
  public NntpsTransferEvent(Object source) {
    super(source);
    direction = 0;
    bytesTransferred = 0;
    percentDone = 0;
    text = null;
    EOL = false;
  }
}
