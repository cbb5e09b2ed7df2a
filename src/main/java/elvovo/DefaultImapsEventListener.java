/*
 * Adapter for ImapsEventListener with empty handlers for mailbox, message, transfer and status
 * events, so a subclass can implement only the events it consumes.
 */
package elvovo;

public class DefaultImapsEventListener implements ImapsEventListener {

  public DefaultImapsEventListener() { }

   public void connectionStatus(ImapsConnectionStatusEvent e) { }
   public void endTransfer(ImapsEndTransferEvent e) { }
   public void error(ImapsErrorEvent e) { }
   public void header(ImapsHeaderEvent e) { }
   /**
    * Mailbox and message callbacks that are not overridden are dropped without effect.
    */
   public void mailboxACL(ImapsMailboxACLEvent e) { }
   public void mailboxList(ImapsMailboxListEvent e) { }
   public void messageInfo(ImapsMessageInfoEvent e) { }
   public void messagePart(ImapsMessagePartEvent e) { }
   public void PITrail(ImapsPITrailEvent e) { }
   public void SSLServerAuthentication(ImapsSSLServerAuthenticationEvent e) { }
   public void SSLStatus(ImapsSSLStatusEvent e) { }
   public void startTransfer(ImapsStartTransferEvent e) { }
   public void transfer(ImapsTransferEvent e) { }
}
