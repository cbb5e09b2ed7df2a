package teltetix;

import java.util.EventObject;

/**
 * Data for the MessageList event of Pop. Fields keep their defaults until the firing side sets them.
 */
public class PopMessageListEvent extends EventObject {
  public int messageNumber = 0;
  public String messageUID = null;
  public int messageSize = 0;

  public PopMessageListEvent(Object source) {
    super(source);
  }

}
