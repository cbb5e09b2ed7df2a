package elvovo;

import java.util.EventObject;

public class NntpsStartTransferEvent extends EventObject {
  // class that can be queried for event details 
  
  public int direction;
  /**
   * Only the source is set here; direction starts at 0 and must be assigned afterwards.
   */
  public NntpsStartTransferEvent(Object source) {
    super(source);
    direction = 0;
  }
}
