package teltetix;

/**
 * Empty defaults for the RexecEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultRexecEventListener implements RexecEventListener {

  public void connected(RexecConnectedEvent e) { }
  public void connectionStatus(RexecConnectionStatusEvent e) { }
  public void disconnected(RexecDisconnectedEvent e) { }
  public void error(RexecErrorEvent e) { }
  public void stderr(RexecStderrEvent e) { }
  public void stdout(RexecStdoutEvent e) { }

}
