package teltetix;

/**
 * Empty defaults for the HtmlmailerEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultHtmlmailerEventListener implements HtmlmailerEventListener {

  public void connectionStatus(HtmlmailerConnectionStatusEvent e) { }
  public void endTransfer(HtmlmailerEndTransferEvent e) { }
  public void error(HtmlmailerErrorEvent e) { }
  public void PITrail(HtmlmailerPITrailEvent e) { }
  public void startTransfer(HtmlmailerStartTransferEvent e) { }
  public void transfer(HtmlmailerTransferEvent e) { }

}
