package teltetix;

/**
 * Empty defaults for the RshellEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultRshellEventListener implements RshellEventListener {

  public void connected(RshellConnectedEvent e) { }
  public void connectionStatus(RshellConnectionStatusEvent e) { }
  public void disconnected(RshellDisconnectedEvent e) { }
  public void error(RshellErrorEvent e) { }
  public void stderr(RshellStderrEvent e) { }
  public void stdout(RshellStdoutEvent e) { }

}
