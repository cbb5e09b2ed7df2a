/*
 * Carries the server's HTTP version, a status code and a description to AtomsEventListener.status.
 */
package elvovo;

import java.util.EventObject;

public class AtomsStatusEvent extends EventObject {
  public String HTTPVersion = null;
  public int statusCode = 0;
  public String description = null;

  public AtomsStatusEvent(Object source) {
    super(source);
  }

}
