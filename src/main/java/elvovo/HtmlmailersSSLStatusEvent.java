package elvovo;

import java.util.EventObject;

/**
 * Data for SSLStatus. The other fields stay null until the firing side sets them.
 */
public class HtmlmailersSSLStatusEvent extends EventObject {
  public String message = null;

  public HtmlmailersSSLStatusEvent(Object source) {
    super(source);
  }

}
