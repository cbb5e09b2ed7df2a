package elvovo;

import java.util.EventObject;

/**
 * Data for SSLStatus. The other fields stay null until the firing side sets them.
 */
public class ImapsSSLStatusEvent extends EventObject {
  public String message = null;

  public ImapsSSLStatusEvent(Object source) {
    super(source);
  }

}
