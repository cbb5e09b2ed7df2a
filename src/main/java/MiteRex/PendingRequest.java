package MiteRex;

/** An LDAP request whose reply LdapSession waits for: its message id, and whether the reply has come. */
public class PendingRequest {
  public int messageId;
  public boolean completed = false;

  public PendingRequest(int messageId) {
    this.messageId = messageId;
  }
}
