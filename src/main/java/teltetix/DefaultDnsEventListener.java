package teltetix;

/**
 * Empty defaults for the DnsEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultDnsEventListener implements DnsEventListener {

  public void error(DnsErrorEvent e) { }
  public void response(DnsResponseEvent e) { }

}
