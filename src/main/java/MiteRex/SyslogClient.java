/*
 * Sends and receives syslog messages over UDP. log builds a line of the form <PRI>Mmm dd hh:mm:ss
 * host message and sends it, activating the control first if it is not active. dataIn parses a
 * received packet into facility, severity, timestamp, host name and message, keeping defaults
 * wherever parsing stops. dispatchPacket then turns the numbers into names and hands everything to
 * the owner when that owner is a SyslogListener.
 */
package MiteRex;

import java.util.Calendar;

public class SyslogClient extends UdpControl {
    // RFC 3164 month names, each with the space that follows it (log and dataIn use it so)
    private static final String[] MONTH_NAMES = {"Jan ", "Feb ", "Mar ", "Apr ", "May ", "Jun ", "Jul ", "Aug ", "Sep ", "Oct ", "Nov ", "Dec "};
    /**
     * There are 24 names indexed by facility code; codes 24 to 31 fit the parsed five-bit field
     * but have no entry here.
     */
    private String[] FACILITY_NAMES = {"Kernel", "User-level", "Mail System", "System Daemons", "Security/authorization", "Internal", "Line Printer Subsystem", "Network News Subsystem", "UUCP Subsystem", "Clock Daemon", "Security/Authorization", "FTP", "NTP Subsystem", "Log Audit", "Log Alert", "Clock Daemon", "Local Use 0", "Local Use 1", "Local Use 2", "Local Use 3", "Local Use 4", "Local Use 5", "Local Use 6", "Local Use 7"};
    /**
     * Eight names indexed by severity 0 to 7.
     */
    private String[] SEVERITY_NAMES = {"Emergency: System Is Unusable", "Alert: Action Must Be Taken Immediately", "Critical Condition", "Error Condition", "Warning Condition", "Notice: Normal But Significant Condition", "Informational Message", "Debug-level Messages"};
    private boolean useHostname = true;
    private SyslogListener listener = null;

    public SyslogClient(Object owner, Object bridgePeer) {
        super(owner, bridgePeer);
        if (owner instanceof SyslogListener) {
            this.listener = (SyslogListener) owner;
        }
        try {
            setTimeout(0);
            setLocalPort(514);
            setRemotePort(514);
            setRemoteHost("");
        } catch (ControlException e) {
        }
    }

    /**
     * Handles the UseHostname setting: with no value it returns the current setting as text, and
     * with a value it stores it and returns an empty string; other names go to the superclass.
     */
    public String readHeader(NameValuePair nvp) {
        if (nvp.matchesName("UseHostname")) {
            if (nvp.valueless) {
                return "" + this.useHostname;
            }
            this.useHostname = nvp.asBoolean();
            return "";
        }
        return super.readHeader(nvp);
    }

    public void log(int facility, int severity, String message) throws ControlException {
        // PRI value: facility in the upper five bits, severity in the lower three
        byte priority = (byte) (((facility << 3) & 248) | (severity & 7));
        Calendar today = Calendar.getInstance();
        // Calendar fields 2, 5, 11, 12 and 13 are MONTH (zero-based, matching MONTH_NAMES),
        // DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND.
        int month = today.get(2);
        int day = today.get(5);
        int hour = today.get(11);
        int minute = today.get(12);
        int second = today.get(13);
        // The day is space-padded and the time zero-padded to a fixed 15 characters plus a space,
        // as in "Jan  5 09:04:07 ".
        String when = MONTH_NAMES[month] + (day < 10 ? " " : "") + day + " " + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second + " ";
        String hostName = "";
        try {
            hostName = this.useHostname ? MapUtil.getHostName() : MapUtil.getHostAddress();
        } catch (Exception e) {
        }
        // & 0xff undoes the sign from the byte cast: facility 23 with severity 7 is byte -65 but
        // prints as 191.
        String syslogMessage = "<" + (priority & 0xff) + ">" + when + hostName + " " + message;
        Class cls = XmlParser.class;
        synchronized (cls) {
            if (!isActive()) {
                setActive(true);
            }
            sendBytes(StringUtil.getBytes(syslogMessage));
        }
    }

    /**
     * Example: <34>Oct 11 22:14:15 mymachine su: failed parses to facility 4, severity 2,
     * timestamp Oct 11 22:14:15, host mymachine and message su: failed.
     */
    public void dataIn(byte[] payload, String sourceAddress, int sourcePort) {
        int i = 0;
        int facility = 1;
        int severity = 5;
        String timestamp = "";
        String hostname = "";
        String tag = "";
        String content = "";
        boolean validSyslog = false;
        int messageSubstart = 0;
        int priStart = 0;
        int priEnd = 0;
        try {
            // An empty payload throws here; the catch then keeps every default and leaves the
            // message empty.
            validSyslog = payload[priStart++] == 60;
            if (validSyslog) {
                // Digits are scanned up to index 4 at most, and the PRI ends at the first
                // non-digit.
                for (priEnd = priStart; priEnd < payload.length && priEnd < 5 && Character.isDigit((char) payload[priEnd]); priEnd++) {
                }
            }
            validSyslog = payload[priEnd] == 62;
            if (validSyslog) {
                int nTemp = Integer.parseInt(StringUtil.fromBytes(payload, priStart, priEnd - priStart));
                // Example: PRI 34 splits into facility 34 >> 3 = 4 and severity 34 & 7 = 2.
                facility = (nTemp >> 3) & 31;
                severity = nTemp & 7;
                priEnd++;
                messageSubstart = priEnd;
                int start = priEnd;
                // The timestamp needs at least 16 bytes from its start: 15 for the timestamp and
                // at least one after it.
                validSyslog = messageSubstart + 15 < payload.length;
                if (validSyslog) {
                    String monthStr = StringUtil.fromBytes(payload, messageSubstart, 4);
                    int monthIndex = 0;
                    while (true) {
                        if (monthIndex >= MONTH_NAMES.length) {
                            break;
                        }
                        if (StringUtil.equalsIgnoreCase(MONTH_NAMES[monthIndex++], monthStr)) {
                            validSyslog = true;
                            break;
                        }
                        validSyslog = false;
                    }
                    int k = messageSubstart + 4;
                    // The remaining 11 timestamp bytes may only be digits, spaces or colons.
                    while (k < payload.length && k < start + 15 && validSyslog) {
                        validSyslog = Character.isDigit((char) payload[k]) || payload[k] == 32 || payload[k] == 58;
                        k++;
                    }
                    if (validSyslog) {
                        messageSubstart = k;
                    }
                    // If the month or character check failed, messageSubstart still equals start,
                    // so the timestamp is empty.
                    timestamp = StringUtil.fromBytes(payload, start, messageSubstart - start);
                    if (payload[messageSubstart] == 32) {
                        messageSubstart++;
                    }
                    start = messageSubstart;
                }
                if (validSyslog) {
                    // skip past the host name and the space that ends it
                    while (messageSubstart < payload.length && payload[messageSubstart++] != 32) {
                    }
                    validSyslog = messageSubstart < payload.length;
                    if (validSyslog) {
                        hostname = StringUtil.fromBytes(payload, start, messageSubstart - start - 1);
                    }
                    if (payload[messageSubstart] == 32) {
                        messageSubstart++;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Whatever point parsing reached, even after a caught exception, the message is the rest
        // of the packet from messageSubstart.
        dispatchPacket(facility, severity, timestamp, hostname, StringUtil.fromBytes(payload, messageSubstart, payload.length - messageSubstart), validSyslog, payload, sourceAddress, sourcePort);
    }

    public void fireError(int code, String message) {
        if (this.listener != null) {
            this.listener.fireError(code, message);
        }
    }

    public void dispatchPacket(int facility, int severity, String timestamp, String hostname, String message, boolean validSyslog, byte[] packetData, String sourceAddress, int sourcePort) {
        if (this.listener != null) {
            String facilityName = "";
            String severityName = "";
            try {
                // Out-of-range codes are caught and given the unknown name instead of stopping the
                // dispatch.
                facilityName = this.FACILITY_NAMES[facility];
            } catch (Exception e) {
                facilityName = "<unknown facility>";
            }
            try {
                severityName = this.SEVERITY_NAMES[severity];
            } catch (Exception e2) {
                severityName = "<unknown severity>";
            }
            this.listener.firePacketIn(facility, facilityName, severity, severityName, timestamp, hostname, message, validSyslog, packetData, sourceAddress, sourcePort);
        }
    }
}
