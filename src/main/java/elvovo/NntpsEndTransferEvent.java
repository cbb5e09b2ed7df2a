package elvovo;

import java.util.EventObject;

public class NntpsEndTransferEvent extends EventObject {
  // class that can be queried for event details 
  
  public int direction;
  /**
   * Only the source is set here; direction starts at 0 and must be assigned afterwards.
   */
  public NntpsEndTransferEvent(Object source) {
    super(source);
    direction = 0;
  }
}
