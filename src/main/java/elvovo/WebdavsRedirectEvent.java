package elvovo;

import java.util.EventObject;

/**
 * Data for redirect. The flags stay false, the other fields stay null until the firing side sets
 * them.
 */
public class WebdavsRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public WebdavsRedirectEvent(Object source) {
    super(source);
  }

}
