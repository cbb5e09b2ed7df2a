package elvovo;

import java.util.EventObject;

/**
 * Data for resourceProperties. The other fields stay null until the firing side sets them.
 */
public class WebdavsResourcePropertiesEvent extends EventObject {
  public String resourceURI = null;
  public String resourceProperties = null;

  public WebdavsResourcePropertiesEvent(Object source) {
    super(source);
  }

}
