package teltetix;

import java.util.EventObject;

/**
 * Data for the StartElement event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestStartElementEvent extends EventObject {
  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  public RestStartElementEvent(Object source) {
    super(source);
  }

}
