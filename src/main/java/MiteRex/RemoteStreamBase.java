package MiteRex;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The remote command engines (rexec: ProcessClient, rsh: TransportEventHandler). Setting a command
 * connects to remoteHost:remotePort, opens a local port for the stderr stream, sends
 * "stderr port\0 first\0 second\0 command\0" and reads the server's status byte: 0 runs the command,
 * whose stdout arrives through onDataOut and stderr through onStderrData; 1 is followed by the
 * server's error text (remoteError).
 */
public class RemoteStreamBase extends ConnectionBase {
   public static final int ERR_REMOTE = 146;

   public String command = "";
   /** The remote user. */
   public String userName = "";
   /** rexec: the remote password; rsh: the local user. */
   public String hostName = "";
   /** The server's error text when it refused the command. */
   public String remoteError = "";
   /** The stderr delimiter (ErrEOL); empty passes stderr on as it arrives. */
   public byte[] lastData = EMPTY_BYTES;
   public byte[] stdout = EMPTY_BYTES;
   public byte[] stderr = EMPTY_BYTES;

   private boolean statusPending = false;
   private ByteBuffer errorText = null;
   private ServerSocket stderrListener = null;

   public RemoteStreamBase(Object lock) {
      super(null, lock);
   }

   public void updateUserName(String value) {
      userName = StringUtil.normalize(value);
   }

   public void updateHostName(String value) {
      hostName = StringUtil.normalize(value);
   }

   /** The two credentials in the order the protocol sends them (rexec: user, password). */
   public String credentials() {
      return userName + "\0" + hostName + "\0";
   }

   public void setEol(byte[] eol) {
      setDelimiter(eol);
   }

   public void setErrEol(byte[] eol) {
      lastData = (eol == null) ? EMPTY_BYTES : eol;
   }

   public void setStdin(byte[] data) throws ControlException {
      sendData(data);
   }

   public byte[] getStdout() {
      return stdout;
   }

   public byte[] getStderr() {
      return stderr;
   }

   /** True once the connection has closed (no data is held back). */
   public boolean isEOF() {
      return !isConnected();
   }

   public void execute(String command) throws ControlException {
      setCommand(command);
   }

   /** Runs the command on the remote host; an empty command does nothing. */
   public void setCommand(String command) throws ControlException {
      this.command = StringUtil.normalize(command);
      if (this.command.length() == 0) {
         return;
      }
      synchronized (lock) {
         if (!isConnected()) {
            changeState(true, true);
         }
         remoteError = "";
         errorText = null;
         statusPending = true;
         int port = openStderr();
         sendData(codec.encode(port + "\0" + credentials() + this.command + "\0"));
      }
   }

   /** Listens on a free local port for the server's stderr connection; 0 when none can be opened. */
   private int openStderr() {
      try {
         stderrListener = new ServerSocket(0);
      } catch (IOException e) {
         return 0;
      }
      final ServerSocket listener = stderrListener;
      new Thread() {
         public void run() {
            try {
               listener.setSoTimeout(60000);
               Socket s = listener.accept();
               try {
                  readStderr(s.getInputStream());
               } finally {
                  s.close();
               }
            } catch (IOException e) {
               // no stderr connection
            } finally {
               try {
                  listener.close();
               } catch (IOException e) {
               }
            }
         }
      }.start();
      return stderrListener.getLocalPort();
   }

   private void readStderr(InputStream in) throws IOException {
      byte[] chunk = new byte[getBufferSize()];
      ByteBuffer pending = new ByteBuffer();
      int n;
      while ((n = in.read(chunk)) > 0) {
         synchronized (lock) {
            if (lastData.length == 0) {
               onStderrData(StringUtil.copyOfRange(chunk, 0, n), false);
               continue;
            }
            pending.append(chunk, 0, n);
            int at;
            while ((at = pending.indexOf(lastData)) >= 0) {
               byte[] line = pending.getRange(0, at);
               pending.remove(0, at + lastData.length);
               onStderrData(line, true);
            }
         }
      }
      synchronized (lock) {
         if (pending.length > 0) {
            onStderrData(pending.toArray(), false);
         }
      }
   }

   /** The first byte is the server's status; the rest is the command's stdout. */
   public void processReceived(byte[] data, boolean eol) {
      if (statusPending && data.length > 0) {
         if (errorText == null) {
            if (data[0] == 0) {
               statusPending = false;
               data = StringUtil.copyOfRange(data, 1, data.length - 1);
               if (data.length == 0 && !eol) {
                  return;
               }
            } else {
               errorText = new ByteBuffer();
               errorText.append(data, 1, data.length - 1);
            }
         } else {
            errorText.append(data);
         }
         if (errorText != null) {
            if (eol || errorText.indexOf(LF) >= 0) {
               remoteError = StringUtil.toText(errorText.toArray()).trim();
               statusPending = false;
               setLastError(new ControlException(ERR_REMOTE, remoteError));
               fireError(ERR_REMOTE, remoteError);
               disconnectQuietly();
            }
            return;
         }
      }
      onDataOut(data, eol);
   }

   /** The command's stdout. */
   public void onDataOut(byte[] data, boolean eol) {
      stdout = data;
   }

   /** The command's stderr. */
   public void onStderrData(byte[] data, boolean eol) {
      stderr = data;
   }
}
