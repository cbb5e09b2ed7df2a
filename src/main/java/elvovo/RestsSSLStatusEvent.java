/*
 * Event object carrying one SSL status message string, null until assigned.
 */
package elvovo;

import java.util.EventObject;

public class RestsSSLStatusEvent extends EventObject {

  /**
   * The SSL status message.
   */
  public String message = null;

  public RestsSSLStatusEvent(Object source) {
    super(source);
  }
}
