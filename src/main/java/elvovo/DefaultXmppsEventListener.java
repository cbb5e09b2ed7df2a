/*
 * Implements each XmppsEventListener method with an empty body, so a subclass overrides only the
 * events it handles.
 */
package elvovo;

/**
 
The DefaultXmppsEventListener implements empty defaults for the XmppsEventListener events.

*/
public class DefaultXmppsEventListener implements XmppsEventListener {

  public void buddyUpdate(XmppsBuddyUpdateEvent e) { }
  public void connected(XmppsConnectedEvent e) { }
  public void connectionStatus(XmppsConnectionStatusEvent e) { }
  public void disconnected(XmppsDisconnectedEvent e) { }
  /**
   * Errors are ignored unless this method is overridden.
   */
  public void error(XmppsErrorEvent e) { }
  public void IQ(XmppsIQEvent e) { }
  public void messageIn(XmppsMessageInEvent e) { }
  public void PITrail(XmppsPITrailEvent e) { }
  public void presence(XmppsPresenceEvent e) { }
  public void SSLServerAuthentication(XmppsSSLServerAuthenticationEvent e) { }
  public void SSLStatus(XmppsSSLStatusEvent e) { }
  /**
   * Empty by default, so nothing is done in answer to this event; a subclass must override it to
   * act on it.
   */
  public void subscriptionRequest(XmppsSubscriptionRequestEvent e) { }
  public void sync(XmppsSyncEvent e) { }

}
