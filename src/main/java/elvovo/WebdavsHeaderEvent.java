package elvovo;

import java.util.EventObject;

/**
 * Data for header. The other fields stay null until the firing side sets them.
 */
public class WebdavsHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public WebdavsHeaderEvent(Object source) {
    super(source);
  }

}
