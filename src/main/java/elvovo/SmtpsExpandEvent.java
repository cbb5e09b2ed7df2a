package elvovo;

import java.util.EventObject;

/**
 * Data for expand. The other fields stay null until the firing side sets them.
 */
public class SmtpsExpandEvent extends EventObject {
  public String address = null;

  public SmtpsExpandEvent(Object source) {
    super(source);
  }

}
