package EvnoTo;

/** The request an LDAP action waits for: its message id, done when the reply has come. */
public class EventHandler {

  public int messageId;
  public boolean done = false;

  public EventHandler(int messageId) {
    this.messageId = messageId;
  }
}
