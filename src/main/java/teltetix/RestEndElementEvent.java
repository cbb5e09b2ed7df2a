package teltetix;

import java.util.EventObject;

/**
 * Data for the EndElement event of Rest. Fields keep their defaults until the firing side sets them.
 */
public class RestEndElementEvent extends EventObject {
  public String namespace = null;
  public String element = null;
  public String QName = null;
  public boolean isEmpty = false;

  public RestEndElementEvent(Object source) {
    super(source);
  }

}
