package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Rshell component; each gets its data as public fields of the event object.
 */
public interface RshellEventListener extends EventListener {
  public void connected(RshellConnectedEvent e);
  public void connectionStatus(RshellConnectionStatusEvent e);
  public void disconnected(RshellDisconnectedEvent e);
  public void error(RshellErrorEvent e);
  public void stderr(RshellStderrEvent e);
  public void stdout(RshellStdoutEvent e);
}
