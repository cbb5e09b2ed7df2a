package teltetix;

import java.util.EventObject;

/**
 * Data for the PacketIn event of Syslog. Fields keep their defaults until the firing side sets them.
 */
public class SyslogPacketInEvent extends EventObject {
  public int facilityCode = 0;
  public String facility = null;
  public int severityCode = 0;
  public String severity = null;
  public String timestamp = null;
  public String hostname = null;
  public String message = null;
  public boolean conforms = false;
  public byte[] packet = null;
  public String sourceAddress = null;
  public int sourcePort = 0;

  public SyslogPacketInEvent(Object source) {
    super(source);
  }

}
