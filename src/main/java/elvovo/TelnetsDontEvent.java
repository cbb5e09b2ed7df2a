package elvovo;

import java.util.EventObject;

/**
 * Data for dont. The numbers stay 0 until the firing side sets them.
 */
public class TelnetsDontEvent extends EventObject {
  public int optionCode = 0;

  public TelnetsDontEvent(Object source) {
    super(source);
  }

}
