package elvovo;

import java.util.EventObject;

/**
* Fired when an iq stanza is seen.
*
*/
public class XmppsIQEvent extends EventObject {
  /**
  * This holds the iq stanza.
  *
  */
  public String iq = null;

  /**
  * This is the identifier for the stanza.
  *
  */
  public String id = null;

  /**
  * This is the type of the stanza.
  *
  */
  public String iqType = null;

  /**
  * Whether the iq is ignored. This field is false by default.
  *
  */
  public boolean ignore = false;

  /**
   * All fields start as null or false until the code that fires the event fills them in. A
   * listener may set ignore.
   */
  public XmppsIQEvent(Object source) {
    super(source);
  }
}
