package teltetix;

import java.util.EventObject;

/**
 * Data for the Error event of Http. Fields keep their defaults until the firing side sets them.
 */
public class HttpErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;

  public HttpErrorEvent(Object source) {
    super(source);
  }

}
