package teltetix;

import java.util.EventObject;

/**
 * Data for the MessageIn event of Xmpp. Fields keep their defaults until the firing side sets them.
 */
public class XmppMessageInEvent extends EventObject {
  public String messageId = null;
  public String from = null;
  public String domain = null;
  public String resource = null;
  public int messageType = 0;
  public String subject = null;
  public String messageThread = null;
  public String messageText = null;
  public String messageHTML = null;
  public String other = null;

  public XmppMessageInEvent(Object source) {
    super(source);
  }

}
