/*
 * Carries one security-layer status message to AtomsEventListener.SSLStatus.
 */
package elvovo;

import java.util.EventObject;

public class AtomsSSLStatusEvent extends EventObject {
  public String message = null;

  public AtomsSSLStatusEvent(Object source) {
    super(source);
  }

}
