/*
 * Socket for data connections: it accepts one incoming connection or is connected directly, and
 * state3 decides where the transferred bytes go. Mode 1 passes received data to the listener, mode
 * 2 uploads fileInput once the socket is ready to send, mode 3 writes received data to fileOutput,
 * and modes 4 and 5 pass received lines. Events go to the SocketListener, log and SSL messages get
 * a "[DI]" prefix, and a disconnect reports the end of the transfer and sets state3 back to 0.
 */
package EvnoTo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class FileSocket extends ListeningSocket {
    private SocketListener listener = null;

    /**
     * Adds up the bytes sent and received; nothing in this class resets it.
     */
    public long bytesTransferred = 0;
    /** Where in the file the transfer starts (REST); the control connection sends it. */
    public long startOffset = 0;
    /** Set by the FTP client on its data connection. */
    public boolean isDataConnection = false;

    /**
     * Transfer mode, 0 when idle; it is set by isJdkAtLeast, and notifyConnected and
     * notifyDisconnected put it back to 0.
     */
    public int state3 = 0;
    /**
     * When true, errors 276, 32000 and 1117 are dropped instead of being forwarded.
     */
    public boolean suppressErrors = false;

    public InputStream fileInput = null;
    public OutputStream fileOutput = null;

    
    public FileSocket(SocketListener eventListener, Object target) 
    {
        super(target);

        listener = eventListener;
        // Its events go to the FTP client, which queues them for its own event thread.
        synchronizeEvents = false;

        // Stores the host that getLocalHost resolves right now as the explicit local host.
        setLocalHost(getLocalHost());
        setSingleLineMode(true);
        reuseSSLSession = true;
    }
    
    public void setTimeoutSetting(int timeoutValue) 
    {
        super.setTimeoutSetting(timeoutValue);
    }
    
    /**
     * Wraps the error and drops it when it is suppressed: with state3 at 2, error 1117 is dropped
     * even when suppressErrors is false, and any other error is forwarded.
     */
    public void handleError(Exception e) 
    {
        TelteTixException ex = null;
        if (e != null) ex = new TelteTixException(e);
        
        if (ex != null && (ex.errorCode == 276 || ex.errorCode == 32000 || ex.errorCode == 1117) && suppressErrors) {
            ex = null;
        }
        if (ex != null && (state3 == 2 && ex.errorCode == 1117)) {
            ex = null;
        }
        if (ex != null) listener.handleError((Exception) ex);
    }

    /**
     * Stores the mode and adjusts the socket for it: modes 1 to 3 turn off single-line mode, modes
     * 4 and 5 turn it on, each group with its own SSL session data, and other values only set
     * state3.
     */
    public void isJdkAtLeast(int value) 
    {
        state3 = value;

        switch (value) {
        case 1:
        case 2:
        case 3:
            setSingleLineMode(false);
            setSslSessionData(ByteConstants.EMPTY_BYTES);
            break;
        case 4:
        case 5:
            setSslSessionData(ByteConstants.EMPTY_BYTES_ALT);
            setSingleLineMode(true);
            break;
        default:
            break;
        }
    }
    
    /**
     * True only while not connected; the accept loop in ListeningSocket waits while this is false,
     * so a second connection is not accepted during a transfer.
     */
    public boolean ensureSSLProvider() 
    {
        return !isConnected2();
    }

    public boolean handleConnection(Socket socket) 
    {
        String remoteHost = ConnectionLock.remoteHostOf(socket);
        setRemoteHost(remoteHost);
        int remotePort = ConnectionLock.remotePortOf(socket);
        setRemotePort(remotePort);

        // Stops listening without waiting: this runs on the listener thread, and waiting for
        // listenerThread to clear would mean waiting on itself.
        stop(false);

        attachSocket(socket);
        connectInternal(true, false);

        return true;
    }
    
    /**
     * A nonzero status is a failed connect and ends the transfer mode; in upload mode the start
     * event is fired later, from notifyReadyToSend.
     */
    public void notifyConnected(int statusCode, String description) 
    {
        if (statusCode != 0) {
            state3 = 0;
            return;
        }
        if (listener != null) {
            switch (state3) {
            case 2:
                break;
            default:
                listener.isJdkAtLeast(1);
            }
        }
        setAutoRead(true);
    }

    /**
     * In upload mode it fires the start event and then sends fileInput in chunks of the output
     * buffer size, updating the count and the progress after each chunk.
     */
    public void notifyReadyToSend()
    {
        if (listener != null) {
            switch (state3) {
            case 2:
                byte[] buffer;
                int read;

                try {
                    buffer = new byte[getOutBufferSize()];
                    listener.isJdkAtLeast(0);
                    // The loop ends at end of stream, when read returns 0 or less, or when the
                    // connection drops.
                    while ((read = fileInput.read(buffer, 0, buffer.length)) > 0) {
                        if (!isConnected2()) {
                            break;
                        }
                        sendChunked(buffer, 0, read, 3);
                        bytesTransferred += read;
                        listener.onData(0, bytesTransferred, ByteConstants.EMPTY_BYTES);
                    }
                }
                catch (IOException ex) {
                    // Read errors on the local file go to the listener as 303; other errors go
                    // through the suppression in handleError.
                    listener.handleError((Exception) new TelteTixException(303, "Could not read LocalFile: " + TelteTixException.messageOf(ex)));
                }
                catch (Exception ex) {
                    handleError(ex);
                }
                finally {
                    // The connection is closed after every upload, whether it succeeded or failed.
                    connectInternal(false, false);
                }
            }
        }
    }
    
    /**
     * The end event is fired with direction 0 after an upload and 1 for any other mode, and the
     * mode is then cleared.
     */
    public void notifyDisconnected(int errorCode, String description) 
    {
        switch (state3) {
        case 2:
            listener.initFactory(0);
            break;
        default:
            listener.initFactory(1);
        }
        state3 = 0;
    }

    public void notifyDataIn(byte[] text, boolean EOL) 
    {
        // Bytes are counted in every mode, including idle and upload, before dispatch.
        bytesTransferred += text.length;

        switch (state3) {
        case 1:
            listener.onData(1, bytesTransferred, text);
            break;
        case 3:
            try {
                fileOutput.write(text, 0, text.length);
                listener.onData(1, bytesTransferred, ByteConstants.EMPTY_BYTES);
            }
            catch (IOException e) {
                // Unlike read errors, a failed write to the local file is thrown to the caller as
                // 304.
                throw new TelteTixException(304, "Can't write to LocalFile: " + TelteTixException.messageOf(e));
            }
            break;
        case 4:
            // Modes 4 and 5 differ only in the flag passed with each received line.
            listener.onLineReceived(StringUtil.bytesToString(text), false);
            break;
        case 5:
            listener.onLineReceived(StringUtil.bytesToString(text), true);
            break;
        default:
            break;
        }
    }

    public void writeIndented(int errorCode, String description) 
    {
        listener.writeIndented(errorCode, "[DI] " + description);
    }
    
    public void onTimeoutChanged(int timeout) 
    {
        listener.onTimeoutChanged(timeout);
        super.onTimeoutChanged(timeout);
    }
    
    public void fireSSLStatus(String message) 
    {
        listener.fireSSLStatus("[DI] " + message);
    }

    // The names the FTP client calls the members above by.
    public void setTransferAction(int mode)
    {
        isJdkAtLeast(mode);
    }

    public boolean isTransferring()
    {
        // True for any mode other than 0.
        return state3 != 0;
    }

    public void setConnected(boolean connected, boolean timeouts) throws TelteTixException
    {
        connectInternal(connected, timeouts);
    }

    public void setListening(boolean listen) throws TelteTixException
    {
        startListening(listen);
    }

    public void setPortRange(String portRange)
    {
        // Also clears any port already chosen, so the next bind starts from the new range.
        toSocksAddress(portRange);
    }

    public String getLocalAddress()
    {
        return getLocalHost();
    }

    /** Stops listening and closes the data connection. */
    public void shutdown()
    {
        // Stops listening without waiting for the listener thread, then drops the connection.
        stop(false);
        disconnectQuietly();
    }
}
