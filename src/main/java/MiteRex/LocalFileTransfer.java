package MiteRex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Data channel for one transfer. mode decides whether incoming data is written to a file, passed
 * on in memory or parsed as listing lines, or whether a local file is sent.
 */
public class LocalFileTransfer extends ListeningSocket {
  /**
   * The pointer to the FtpClient which owns this object.
   */
  private FtpClient handler = null;

  public long bytesTransferred = 0;
  public boolean autoFlush = false;
  public int mode = 0;
  // streams used when storing or retrieving a local file
  public InputStream localInput = null;
  public OutputStream localOutput = null;

  public LocalFileTransfer(FtpClient Owner, Object lock) {
    super(lock);
    handler = Owner;
    setLocalHost(getLocalHost());
    setEventsEnabled(true);
    autoFlush = true;
  }

  /** Errors of the data connection are the transfer's: they go to the FtpClient. */
  public void setLastError(Exception error) {
    handler.setLastError(error);
  }

  public void setMode(int value) {
    mode = value;
    // File modes use EMPTY_BYTES and start disabled; listing modes use CRLF lines and stay
    // enabled.
    switch (value) {
      case FIC_RETRIEVE_IN_MEMORY:
      case FIC_STORE:
      case FIC_RETRIEVE:
        setEventsEnabled(false);
        setDelimiter(EMPTY_BYTES);
        break;

      case FIC_LIST:
      case FIC_DIRLIST:
        setDelimiter(CRLF);
        setEventsEnabled(true);
        break;

      default:
    }
  }

  /**
   * Used by the server socket to check if it can accept a connection now. If this is false, the server socket
   * waits before accepting new connections.
   * @return boolean Returns true if new connections are welcome.
   */
  public boolean canAccept() {
    // Only one connection at a time; the listener waits while this channel is active.
    return !isConnected();
  }

  /**
   * Used by the server socket to open a new connection to a client. If
   * this method throws an exception or returns false, the incoming socket will be closed.
   * @param socket java.net.Socket The new socket.
   * @return boolean Returns true if the socket is accepted.
   */
  public boolean acceptConnection(Socket socket) {
    // Called from listenLoop on the listener thread, so the listener is closed below without
    // waiting. Waiting for that thread to end would never return.
    setRemoteHost(LockUtil.socketAddress(socket));
    setRemotePort(LockUtil.socketPort(socket));
    // stop accepting clients from now on.
    closeListener(false);
    setSocketObject(socket);
    changeState(true, false);
    return true;
  }

  public void onReady() {
  }

  public void notifyConnected(int errorCode, String description) {
    // On a failed connection the channel is marked unused, and neither progress nor done is
    // reported.
    if (errorCode != 0) {
      mode = FIC_NOT_IN_USE;
      return;
    }
    if (handler != null) {

      switch (mode) {
        case FIC_STORE:
          break;

        default:
          // Store mode reports its start from sendLocalFile instead.
          handler.onProgress(1);
      }
    }
    setEventsEnabled(true);
    startUpload();
  }

  /**
   * Support method for STORE mode. Sends the local file data.
   */
  public void sendLocalFile() {
    if (handler == null) {
      return;
    }
    switch (mode) {
      case FIC_STORE: {
        try {
          // upload the file.
          byte[] buffer = new byte[getBufferSize()];
          int read = 0;
          handler.onProgress(0);

          // The upload ends when the channel goes inactive or the local read returns 0 or -1.
          while (isConnected() && ((read = localInput.read(buffer, 0, buffer.length)) > 0)) {

            sendBytesWithMode(buffer, 0, read, 1);
            handler.reportBytes(read);
            // raise event
            bytesTransferred += read;
            handler.onData(0, bytesTransferred, EMPTY_BYTES);
          }
        }
        catch (IOException e) {
          String msg = "Could not read LocalFile: " + ControlException.messageOf(e);
          handler.setLastError(new ControlException(303, msg));
        }
        catch (ControlException ce) {
          handler.setLastError(ce);
        }
        finally {
          // Runs on every exit, including read errors.
          changeState(false, false);
        }
        break;
      }

      default:
    }
  }

  /**
   * sets the mode to not in use, for the file transfer channels.
   * @param errorCode int
   * @param description String
   */
  public void notifyDisconnected(int errorCode, String description) {
    // Store completion reports 0 and every other mode reports 1. The mode then returns to unused.
    switch (mode) {
      case FIC_STORE:
        handler.onStateChanged(0);
        break;

      default:
        handler.onStateChanged(1);
    }
    mode = FIC_NOT_IN_USE;
  }

  /**
   * Called when data is received. Handles the data based on mode.
   */
  public void processReceived(byte[] data, boolean endOfRecord) {
    if (handler != null) {
      handler.reportBytes(data.length);
    }

    this.bytesTransferred += data.length;
    switch (mode) {
      case FIC_RETRIEVE_IN_MEMORY:
        // Only in-memory retrieval passes the data itself; file retrieval writes it and passes
        // EMPTY_BYTES.
        handler.onData(1,
                                    bytesTransferred, data);
        break;

      case FIC_RETRIEVE:
        try {
          localOutput.write(data, 0, data.length);
        }
        catch (IOException e) {
          String msg = "Can't write to LocalFile: " + ControlException.messageOf(e);
          // Write failures reach the caller as ControlException 304.
          throw new ControlException(304, msg);
        }
        handler.onData(1,
                                    bytesTransferred, EMPTY_BYTES);
        break;

      case FIC_LIST:
        handler.parseListLine(StringUtil.bytesToString(data), false);
        break;

      case FIC_DIRLIST:
        handler.parseListLine(StringUtil.bytesToString(data), true);
        break;

      default:
    }
  }

  public void fireError(int errorCode, String description) {
    handler.fireError(errorCode, description);
  }

  public void logMessage(String text) {
    // From a thread other than dispatchThread, the base class handles the log. Otherwise it goes to
    // the handler with a "[DI]" prefix.
    if ((dispatchThread != null) && (MapUtil.currentThread() != dispatchThread)) {
      // defer call
      super.logMessage(text);
    }
    else {
      handler.logMessage("[DI] " + text);
    }
  }

  /**
   * In STORE mode, once the data connection is open, sends the local file on a thread of its own
   * as soon as the FtpClient has handed over the input stream.
   */
  private void startUpload() {
    if (mode != FIC_STORE) {
      return;
    }
    new Thread() {
      public void run() {
        synchronized (lock) {
          while (localInput == null && mode == FIC_STORE && isConnected()) {
            LockUtil.waitLock(lock, 20);
          }
        }
        if (localInput != null && mode == FIC_STORE) {
          sendLocalFile();
        }
      }
    }.start();
  }

  // modes
  private final int FIC_NOT_IN_USE = 0;
  private final int FIC_RETRIEVE_IN_MEMORY = 1;
  private final int FIC_STORE = 2;
  private final int FIC_RETRIEVE = 3;
  private final int FIC_LIST = 4;
  private final int FIC_DIRLIST = 5;
}
