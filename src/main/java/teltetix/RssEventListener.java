package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Rss component; each gets its data as public fields of the event object.
 */
public interface RssEventListener extends EventListener {
  public void connected(RssConnectedEvent e);
  public void connectionStatus(RssConnectionStatusEvent e);
  public void disconnected(RssDisconnectedEvent e);
  public void endTransfer(RssEndTransferEvent e);
  public void error(RssErrorEvent e);
  public void header(RssHeaderEvent e);
  public void OPMLHeader(RssOPMLHeaderEvent e);
  public void OPMLOutline(RssOPMLOutlineEvent e);
  public void redirect(RssRedirectEvent e);
  public void setCookie(RssSetCookieEvent e);
  public void startTransfer(RssStartTransferEvent e);
  public void status(RssStatusEvent e);
  public void transfer(RssTransferEvent e);
}
