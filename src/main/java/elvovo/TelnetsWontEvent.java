package elvovo;

import java.util.EventObject;

/**
 * Data for wont. The numbers stay 0 until the firing side sets them.
 */
public class TelnetsWontEvent extends EventObject {
  public int optionCode = 0;

  public TelnetsWontEvent(Object source) {
    super(source);
  }

}
