package teltetix;

/**
 * Empty defaults for the SyslogEventListener events; a subclass overrides only the events it handles.
 */
public class DefaultSyslogEventListener implements SyslogEventListener {

  public void error(SyslogErrorEvent e) { }
  public void packetIn(SyslogPacketInEvent e) { }

}
