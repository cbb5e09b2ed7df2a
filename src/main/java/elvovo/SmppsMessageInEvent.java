/*
 * Carries an incoming message's source address, scheduled delivery time, validity period and text
 * as public fields, which stay null until filled.
 */
package elvovo;

import java.util.EventObject;

public class SmppsMessageInEvent extends EventObject {
  public String sourceAddress;
  public String scheduleDeliveryTime;
  public String validityPeriod;
  public String message;

  public SmppsMessageInEvent(Object source) {
    super(source);
    sourceAddress = null;
    scheduleDeliveryTime = null;
    validityPeriod = null;
    message = null;
  }
}
