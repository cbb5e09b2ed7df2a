/*
 * Carries an error code and a description to AtomsEventListener.error.
 */
package elvovo;

import java.util.EventObject;

public class AtomsErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public AtomsErrorEvent(Object source) {
    super(source);
  }

}
