package teltetix;

/**
 * Empty defaults for the FtpEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultFtpEventListener implements FtpEventListener {

  public void connectionStatus(FtpConnectionStatusEvent e) { }
  public void dirList(FtpDirListEvent e) { }
  public void endTransfer(FtpEndTransferEvent e) { }
  public void error(FtpErrorEvent e) { }
  public void PITrail(FtpPITrailEvent e) { }
  public void startTransfer(FtpStartTransferEvent e) { }
  public void transfer(FtpTransferEvent e) { }

}
