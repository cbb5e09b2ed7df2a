package elvovo;

import java.util.EventObject;

/**
 * Event for the HTTP response's first line; statusCode starts at 0 and the strings at null.
 */
public class RestsStatusEvent extends EventObject {

  /**
   * The HTTP version used by the server (returned in the first line of the HTTP response).
   */
  public String HTTPVersion = null;

  /**
   * The status code returned by the server (returned in the first line of the HTTP response).
   */
  public int statusCode = 0;

  /**
   * The description returned by the server (returned in the first line of the HTTP response).
   */
  public String description = null;

  public RestsStatusEvent(Object source) {
    super(source);
  }
}
