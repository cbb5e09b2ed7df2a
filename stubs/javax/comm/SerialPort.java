/*
 * Stand-in for javax.comm.SerialPort (see CommPortIdentifier): reads and writes the port's device
 * file. Line settings (speed, bits, parity) can't be set without native code and are kept only.
 */
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort extends CommPort {
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final InputStream in;
    private final OutputStream out;
    private SerialPortEventListener listener;
    private volatile boolean open = true;
    private Thread watcher;

    SerialPort(String device) throws IOException {
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    @Override
    public InputStream getInputStream() {
        return in;
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }

    public void addEventListener(SerialPortEventListener l) {
        listener = l;
    }

    /** With true, the listener hears DATA_AVAILABLE whenever input is waiting. */
    public synchronized void notifyOnDataAvailable(boolean enable) {
        if (!enable || watcher != null) {
            return;
        }
        watcher = new Thread("SerialPort") {
            @Override
            public void run() {
                try {
                    while (open) {
                        if (in.available() > 0 && listener != null) {
                            listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
                        }
                        Thread.sleep(50);
                    }
                } catch (IOException | InterruptedException e) {
                    // port closed
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) {
    }

    @Override
    public void close() {
        open = false;
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
