package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Rexec component; each gets its data as public fields of the event object.
 */
public interface RexecEventListener extends EventListener {
  public void connected(RexecConnectedEvent e);
  public void connectionStatus(RexecConnectionStatusEvent e);
  public void disconnected(RexecDisconnectedEvent e);
  public void error(RexecErrorEvent e);
  public void stderr(RexecStderrEvent e);
  public void stdout(RexecStdoutEvent e);
}
