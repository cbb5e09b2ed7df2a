package elvovo;

import java.util.EventObject;

/**
 * Data for messageList. The numbers stay 0, the other fields stay null until the firing side sets
 * them.
 */
public class PopsMessageListEvent extends EventObject {
  public int messageNumber = 0;
  public String messageUID = null;
  public int messageSize = 0;

  public PopsMessageListEvent(Object source) {
    super(source);
  }

}
