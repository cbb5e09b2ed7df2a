/*
 * Carries a status code and a description to AtomsEventListener.disconnected; both start at 0 and
 * null.
 */
package elvovo;

import java.util.EventObject;

public class AtomsDisconnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public AtomsDisconnectedEvent(Object source) {
    super(source);
  }

}
