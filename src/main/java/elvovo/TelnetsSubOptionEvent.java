package elvovo;

import java.util.EventObject;

/**
 * Data for subOption. The other fields stay null until the firing side sets them.
 */
public class TelnetsSubOptionEvent extends EventObject {
  public byte[] subOption = null;

  public TelnetsSubOptionEvent(Object source) {
    super(source);
  }

}
