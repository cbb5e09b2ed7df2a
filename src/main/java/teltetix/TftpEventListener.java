package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Tftp component; each gets its data as public fields of the event object.
 */
public interface TftpEventListener extends EventListener {
  public void endTransfer(TftpEndTransferEvent e);
  public void error(TftpErrorEvent e);
  public void startTransfer(TftpStartTransferEvent e);
  public void transfer(TftpTransferEvent e);
}
