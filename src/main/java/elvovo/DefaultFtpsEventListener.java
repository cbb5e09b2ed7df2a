/*
 * Base class for FtpsEventListener handlers in which each callback, including dirList and PITrail,
 * does nothing until a subclass overrides it.
 */
package elvovo;

public class DefaultFtpsEventListener implements FtpsEventListener {

  public DefaultFtpsEventListener() { }

   public void connectionStatus(FtpsConnectionStatusEvent e) { }
   public void dirList(FtpsDirListEvent e) { }
   public void endTransfer(FtpsEndTransferEvent e) { }
   public void error(FtpsErrorEvent e) { }
   public void PITrail(FtpsPITrailEvent e) { }
   public void SSLServerAuthentication(FtpsSSLServerAuthenticationEvent e) { }
   public void SSLStatus(FtpsSSLStatusEvent e) { }
   public void startTransfer(FtpsStartTransferEvent e) { }
   public void transfer(FtpsTransferEvent e) { }
}
