package elvovo;

import java.util.EventListener;

/**
 * The listener interface for handling Imaps events.
 */
public interface ImapsEventListener extends EventListener {

  /*
   * Reports the status of the connection.
   *
   * @param e A ImapsConnectionStatusEvent object describing the event.
   */
  public void connectionStatus(ImapsConnectionStatusEvent e);

  /*
   * Fired when a transfer ends.
   *
   * @param e A ImapsEndTransferEvent object describing the event.
   */
  public void endTransfer(ImapsEndTransferEvent e);

  /*
   * Information about errors.
   *
   * @param e A ImapsErrorEvent object describing the event.
   */
  public void error(ImapsErrorEvent e);

  /*
   * A header has been retrieved.
   *
   * @param e A ImapsHeaderEvent object describing the event.
   */
  public void header(ImapsHeaderEvent e);

  /*
   * Reports access control information for a mailbox.
   *
   * @param e A ImapsMailboxACLEvent object describing the event.
   */
  public void mailboxACL(ImapsMailboxACLEvent e);

  /*
   * Reports a mailbox listed by the server.
   *
   * @param e A ImapsMailboxListEvent object describing the event.
   */
  public void mailboxList(ImapsMailboxListEvent e);

  /*
   * Reports information about a message.
   *
   * @param e A ImapsMessageInfoEvent object describing the event.
   */
  public void messageInfo(ImapsMessageInfoEvent e);

  /*
   * Reports a part of a message.
   *
   * @param e A ImapsMessagePartEvent object describing the event.
   */
  public void messagePart(ImapsMessagePartEvent e);

  /*
   * Traces the interaction between the client and the server.
   *
   * @param e A ImapsPITrailEvent object describing the event.
   */
  public void PITrail(ImapsPITrailEvent e);

  /*
   * Fired when the server certificate is to be authenticated.
   *
   * @param e A ImapsSSLServerAuthenticationEvent object describing the event.
   */
  public void SSLServerAuthentication(ImapsSSLServerAuthenticationEvent e);

  /*
   * Shows the progress of the secure connection.
   *
   * @param e A ImapsSSLStatusEvent object describing the event.
   */
  public void SSLStatus(ImapsSSLStatusEvent e);

  /*
   * Fired when a transfer starts.
   *
   * @param e A ImapsStartTransferEvent object describing the event.
   */
  public void startTransfer(ImapsStartTransferEvent e);

  /*
   * Reports the progress of a transfer.
   *
   * @param e A ImapsTransferEvent object describing the event.
   */
  public void transfer(ImapsTransferEvent e);
}
