package MiteRex;

/**
 * The events of SyslogClient: each syslog packet received, and errors.
 */
public interface SyslogListener {
   void firePacketIn(int facilityCode, String facility, int severityCode, String severity, String timestamp,
      String hostname, String message, boolean conforms, byte[] packet, String sourceAddress, int sourcePort);

   void fireError(int errorCode, String description);
}
