/*
 * Carries one header line's name and value to AtomsEventListener.header.
 */
package elvovo;

import java.util.EventObject;

public class AtomsHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public AtomsHeaderEvent(Object source) {
    super(source);
  }

}
