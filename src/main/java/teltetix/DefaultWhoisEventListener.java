package teltetix;

/**
 * Empty defaults for the WhoisEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultWhoisEventListener implements WhoisEventListener {

  public void connected(WhoisConnectedEvent e) { }
  public void connectionStatus(WhoisConnectionStatusEvent e) { }
  public void disconnected(WhoisDisconnectedEvent e) { }
  public void error(WhoisErrorEvent e) { }

}
