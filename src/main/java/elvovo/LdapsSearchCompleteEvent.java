package elvovo;

import java.util.EventObject;

/**
 * Data for searchComplete. The numbers stay 0, the other fields stay null until the firing side
 * sets them.
 */
public class LdapsSearchCompleteEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;
  public int resultCode = 0;
  public String description = null;

  public LdapsSearchCompleteEvent(Object source) {
    super(source);
  }

}
