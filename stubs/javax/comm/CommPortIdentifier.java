/*
 * Stand-in for the javax.comm serial port API (no registry serves it), used by the monitor's
 * dial-up transport (DialUpAgent). Only the members that DialUpAgent calls. The serial ports are
 * the device files named in the system property javax.comm.ports (comma separated, e.g.
 * /dev/ttyS0); with the property unset the machine has no serial port.
 */
package javax.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    public static Enumeration getPortIdentifiers() {
        Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
        String list = System.getProperty("javax.comm.ports", "");
        for (String p : list.split(",")) {
            if (p.trim().length() > 0) {
                ports.add(new CommPortIdentifier(p.trim()));
            }
        }
        return ports.elements();
    }

    public String getName() {
        return name;
    }

    public int getPortType() {
        return PORT_SERIAL;
    }

    /** Opens the port's device file; owner and timeout are not used by the stand-in. */
    public CommPort open(String owner, int timeoutMillis) throws IOException {
        return new SerialPort(name);
    }
}
