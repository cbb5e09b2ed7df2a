package elvovo;

import java.util.EventObject;

/**
 * Data for messageInfo. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class ImapsMessageInfoEvent extends EventObject {
  public String messageId = null;
  public String subject = null;
  public String messageDate = null;
  public String from = null;
  public String flags = null;
  public int size = 0;

  public ImapsMessageInfoEvent(Object source) {
    super(source);
  }

}
