package elvovo;

import java.util.EventListener;

/**
 * Callbacks from the Ftps component, one method per event; each gets its data as public fields
 * on the event object. DefaultFtpsEventListener implements every method as a no-op.
 */
public interface FtpsEventListener extends EventListener {
  public void connectionStatus(FtpsConnectionStatusEvent e);
  public void dirList(FtpsDirListEvent e);
  public void endTransfer(FtpsEndTransferEvent e);
  public void error(FtpsErrorEvent e);
  public void PITrail(FtpsPITrailEvent e);
  public void SSLServerAuthentication(FtpsSSLServerAuthenticationEvent e);
  public void SSLStatus(FtpsSSLStatusEvent e);
  public void startTransfer(FtpsStartTransferEvent e);
  public void transfer(FtpsTransferEvent e);
}
