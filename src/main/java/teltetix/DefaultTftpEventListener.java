package teltetix;

/**
 * Empty defaults for the TftpEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultTftpEventListener implements TftpEventListener {

  public void endTransfer(TftpEndTransferEvent e) { }
  public void error(TftpErrorEvent e) { }
  public void startTransfer(TftpStartTransferEvent e) { }
  public void transfer(TftpTransferEvent e) { }

}
