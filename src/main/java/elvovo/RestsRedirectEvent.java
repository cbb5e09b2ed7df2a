package elvovo;

import java.util.EventObject;

/**
 * Event carrying a redirect target; accept defaults to false, location to null.
 */
public class RestsRedirectEvent extends EventObject {

  /**
   * The location the client is being redirected to.
   */
  public String location = null;

  /**
   * This parameter determines whether or not to redirect.
   */
  public boolean accept = false;

  public RestsRedirectEvent(Object source) {
    super(source);
  }
}
