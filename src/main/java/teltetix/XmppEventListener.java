package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Xmpp component; each gets its data as public fields of the event object.
 */
public interface XmppEventListener extends EventListener {
  public void buddyUpdate(XmppBuddyUpdateEvent e);
  public void connected(XmppConnectedEvent e);
  public void connectionStatus(XmppConnectionStatusEvent e);
  public void disconnected(XmppDisconnectedEvent e);
  public void error(XmppErrorEvent e);
  public void IQ(XmppIQEvent e);
  public void messageIn(XmppMessageInEvent e);
  public void PITrail(XmppPITrailEvent e);
  public void presence(XmppPresenceEvent e);
  public void subscriptionRequest(XmppSubscriptionRequestEvent e);
  public void sync(XmppSyncEvent e);
}
