package elvovo;

import java.util.EventObject;

/**
 * Data for error. The numbers stay 0, the other fields stay null until the firing side sets them.
 */
public class IpdaemonsErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public IpdaemonsErrorEvent(Object source) {
    super(source);
  }

}
