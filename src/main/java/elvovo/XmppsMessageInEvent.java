package elvovo;

import java.util.EventObject;

/**
* Fired when a message stanza is seen.
*
*/
public class XmppsMessageInEvent extends EventObject {
  /**
  * The identifier for the stanza.
  *
  */
  public String messageId = null;

  /**
  * Could be the 'from' address of the message.
  *
  */
  public String from = null;

  /**
  * The domain from the message.
  *
  */
  public String domain = null;

  /**
  * The resource value from the message.
  *
  */
  public String resource = null;

  /**
  * The type of the message.
  *
  */
  public int messageType = 0;

  /**
  * This holds the subject of the message.
  *
  */
  public String subject = null;

  /**
  * The thread value from the message stanza.
  *
  */
  public String messageThread = null;

  /**
  * This holds the body of the message.
  *
  */
  public String messageText = null;

  /**
  * This contains the HTML portion of the message.
  *
  */
  public String messageHTML = null;

  /**
  * Unparsed data elements from the message stanza.
  *
  */
  public String other = null;

  /**
   * Every field starts empty: the strings are null and messageType is 0. They stay that way until
   * the code that fires the event assigns them.
   */
  public XmppsMessageInEvent(Object source) {
    super(source);
  }
}
