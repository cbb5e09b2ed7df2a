/*
 * Reports a sent message's status by id: the int state and error start at 0, and the strings start
 * at null until set.
 */
package elvovo;

import java.util.EventObject;

public class SmppsMessageStatusEvent extends EventObject {
  public String messageId;
  public int messageState;
  public int messageError;
  public String finalDate;

  public SmppsMessageStatusEvent(Object source) {
    super(source);
    messageId = null;
    messageState = 0;
    messageError = 0;
    finalDate = null;
  }
}
