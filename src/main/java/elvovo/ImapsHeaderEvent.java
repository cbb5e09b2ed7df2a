package elvovo;

import java.util.EventObject;

/**
 * A header has been retrieved.
 */
public class ImapsHeaderEvent extends EventObject {

  /**
   * Public fields start null; listeners should allow for an unset value.
   */
  public String field = null;
  // The field being reported.

  public String value = null;
  // The value of the field being reported.

  public ImapsHeaderEvent(Object source) {
    super(source);
  }
}
