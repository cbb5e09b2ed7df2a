package teltetix;

/**
 * Empty defaults for the IpinfoEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultIpinfoEventListener implements IpinfoEventListener {

  public void error(IpinfoErrorEvent e) { }
  public void requestComplete(IpinfoRequestCompleteEvent e) { }

}
