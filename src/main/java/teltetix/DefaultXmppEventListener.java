package teltetix;

/**
 * Empty defaults for the XmppEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultXmppEventListener implements XmppEventListener {

  public void buddyUpdate(XmppBuddyUpdateEvent e) { }
  public void connected(XmppConnectedEvent e) { }
  public void connectionStatus(XmppConnectionStatusEvent e) { }
  public void disconnected(XmppDisconnectedEvent e) { }
  public void error(XmppErrorEvent e) { }
  public void IQ(XmppIQEvent e) { }
  public void messageIn(XmppMessageInEvent e) { }
  public void PITrail(XmppPITrailEvent e) { }
  public void presence(XmppPresenceEvent e) { }
  public void subscriptionRequest(XmppSubscriptionRequestEvent e) { }
  public void sync(XmppSyncEvent e) { }

}
