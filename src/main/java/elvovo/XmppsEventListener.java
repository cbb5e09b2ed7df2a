package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Xmpps component, one method per event; each gets its data as public fields
 * on the event object. DefaultXmppsEventListener implements every method as a no-op.
 */
public interface XmppsEventListener extends EventListener {
  public void buddyUpdate(XmppsBuddyUpdateEvent e);
  public void connected(XmppsConnectedEvent e);
  public void connectionStatus(XmppsConnectionStatusEvent e);
  public void disconnected(XmppsDisconnectedEvent e);
  public void error(XmppsErrorEvent e);
  public void IQ(XmppsIQEvent e);
  public void messageIn(XmppsMessageInEvent e);
  public void PITrail(XmppsPITrailEvent e);
  public void presence(XmppsPresenceEvent e);
  public void SSLServerAuthentication(XmppsSSLServerAuthenticationEvent e);
  public void SSLStatus(XmppsSSLStatusEvent e);
  public void subscriptionRequest(XmppsSubscriptionRequestEvent e);
  public void sync(XmppsSyncEvent e);
}
