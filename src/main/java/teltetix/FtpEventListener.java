package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Ftp component; each gets its data as public fields of the event object.
 */
public interface FtpEventListener extends EventListener {
  public void connectionStatus(FtpConnectionStatusEvent e);
  public void dirList(FtpDirListEvent e);
  public void endTransfer(FtpEndTransferEvent e);
  public void error(FtpErrorEvent e);
  public void PITrail(FtpPITrailEvent e);
  public void startTransfer(FtpStartTransferEvent e);
  public void transfer(FtpTransferEvent e);
}
