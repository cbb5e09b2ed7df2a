package elvovo;

import java.util.EventObject;

/**
 * Data for command. The numbers stay 0 until the firing side sets them.
 */
public class TelnetsCommandEvent extends EventObject {
  public int commandCode = 0;

  public TelnetsCommandEvent(Object source) {
    super(source);
  }

}
