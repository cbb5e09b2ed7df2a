package elvovo;

import java.util.EventObject;

/**
 * Data for doDo. The numbers stay 0 until the firing side sets them.
 */
public class TelnetsDoDoEvent extends EventObject {
  public int optionCode = 0;

  public TelnetsDoDoEvent(Object source) {
    super(source);
  }

}
