/*
 * Stand-in for javax.comm.SerialPortEventListener (see CommPortIdentifier).
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
    void serialEvent(SerialPortEvent ev);
}
