package elvovo;

import java.util.EventObject;

/**
 * Data for will. The numbers stay 0 until the firing side sets them.
 */
public class TelnetsWillEvent extends EventObject {
  public int optionCode = 0;

  public TelnetsWillEvent(Object source) {
    super(source);
  }

}
