package elvovo;

import java.util.EventObject;

/**
 * Data for extendedResponse. The numbers stay 0, the other fields stay null until the firing side
 * sets them.
 */
public class LdapsExtendedResponseEvent extends EventObject {
  public int messageId = 0;
  public String DN = null;
  public int resultCode = 0;
  public String description = null;
  public String responseName = null;
  public byte[] responseValue = null;

  public LdapsExtendedResponseEvent(Object source) {
    super(source);
  }

}
