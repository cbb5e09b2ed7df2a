/*
 * Carries a status code and a description to AtomsEventListener.connected; both start at 0 and
 * null.
 */
package elvovo;

import java.util.EventObject;

public class AtomsConnectedEvent extends EventObject {
  public int statusCode = 0;
  public String description = null;

  public AtomsConnectedEvent(Object source) {
    super(source);
  }

}
