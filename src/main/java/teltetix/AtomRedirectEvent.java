package teltetix;

import java.util.EventObject;

/**
 * Data for the Redirect event of Atom. Fields keep their defaults until the firing side sets them.
 */
public class AtomRedirectEvent extends EventObject {
  public String location = null;
  public boolean accept = false;

  public AtomRedirectEvent(Object source) {
    super(source);
  }

}
