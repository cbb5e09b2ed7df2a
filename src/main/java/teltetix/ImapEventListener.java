package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Imap component; each gets its data as public fields of the event object.
 */
public interface ImapEventListener extends EventListener {
  public void connectionStatus(ImapConnectionStatusEvent e);
  public void endTransfer(ImapEndTransferEvent e);
  public void error(ImapErrorEvent e);
  public void header(ImapHeaderEvent e);
  public void mailboxACL(ImapMailboxACLEvent e);
  public void mailboxList(ImapMailboxListEvent e);
  public void messageInfo(ImapMessageInfoEvent e);
  public void messagePart(ImapMessagePartEvent e);
  public void PITrail(ImapPITrailEvent e);
  public void startTransfer(ImapStartTransferEvent e);
  public void transfer(ImapTransferEvent e);
}
