package teltetix;

import java.util.EventObject;

/**
 * Data for the Header event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpHeaderEvent extends EventObject {
  public String field = null;
  public String value = null;

  public HttpHeaderEvent(Object source) {
    super(source);
  }

}
