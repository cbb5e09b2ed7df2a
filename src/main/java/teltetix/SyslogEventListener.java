package teltetix;

import java.util.EventListener;

/**
 * Callbacks from the Syslog component; each gets its data as public fields of the event object.
 */
public interface SyslogEventListener extends EventListener {
  public void error(SyslogErrorEvent e);
  public void packetIn(SyslogPacketInEvent e);
}
