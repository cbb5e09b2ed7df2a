package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Ipdaemon component; each gets its data as public fields of the event object.
 */
public interface IpdaemonEventListener extends EventListener {
  public void connected(IpdaemonConnectedEvent e);
  public void connectionRequest(IpdaemonConnectionRequestEvent e);
  public void dataIn(IpdaemonDataInEvent e);
  public void disconnected(IpdaemonDisconnectedEvent e);
  public void error(IpdaemonErrorEvent e);
  public void readyToSend(IpdaemonReadyToSendEvent e);
}
