/*
 * Carries a redirect location and an accept flag, initially false, to AtomsEventListener.redirect.
 */
package elvovo;

import java.util.EventObject;

public class AtomsRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public AtomsRedirectEvent(Object source) {
    super(source);
  }

}
