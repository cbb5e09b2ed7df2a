package elvovo;

import java.util.EventObject;

/**
 * Data for SSLStatus. The other fields stay null until the firing side sets them.
 */
public class WebuploadsSSLStatusEvent extends EventObject {
  public String message = null;

  public WebuploadsSSLStatusEvent(Object source) {
    super(source);
  }

}
