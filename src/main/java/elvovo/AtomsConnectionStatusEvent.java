/*
 * Carries a connection event name, a status code and a description to
 * AtomsEventListener.connectionStatus; all fields start unset.
 */
package elvovo;

import java.util.EventObject;

public class AtomsConnectionStatusEvent extends EventObject {
  public String connectionEvent = null;
  public int statusCode = 0;
  public String description = null;

  public AtomsConnectionStatusEvent(Object source) {
    super(source);
  }
}
