package elvovo;

import java.util.EventObject;

/**
 * Data for SSLStatus. The other fields stay null until the firing side sets them.
 */
public class PopsSSLStatusEvent extends EventObject {
  public String message = null;

  public PopsSSLStatusEvent(Object source) {
    super(source);
  }

}
