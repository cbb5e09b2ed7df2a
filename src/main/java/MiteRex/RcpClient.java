package MiteRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Rcp engine: copies one file to (sendFile) or from (receiveFile) the remote host with the rcp
 * protocol, run over rexec (protocol 0, port 512: user and password) or rsh (protocol 1, port 514:
 * the user as local and remote user). Progress goes to PopListener.fireProgress.
 */
public class RcpClient extends RemoteStreamBase {
   public static final int REXEC = 0;
   public static final int RSH = 1;
   public static final int ERR_RCP = 151;

   public int protocol = REXEC;
   public String fileMode = "0600";
   public String localFile = "";
   public String remoteFile = "";

   private PopListener listener = null;
   /** 0 idle, 1 reading a control line, 2 reading file data, 3 awaiting the final ack (receive);
       10 awaiting the start ack, 11 awaiting the header ack, 12 awaiting the final ack (send). */
   private int step = 0;
   private final ByteBuffer line = new ByteBuffer();
   private long remaining = 0;
   private long size = 0;
   private OutputStream out = null;

   public RcpClient(Object listener, Object lock) {
      super(lock);
      if (listener instanceof PopListener) {
         this.listener = (PopListener) listener;
      }
      setProtocol(REXEC);
   }

   public void setProtocol(int protocol) throws ControlException {
      if (protocol != REXEC && protocol != RSH) {
         throw new ControlException(202, "Invalid protocol: " + protocol + ".");
      }
      this.protocol = protocol;
      setRemotePort(protocol == REXEC ? 512 : 514);
   }

   public String credentials() {
      return (protocol == REXEC) ? userName + "\0" + hostName + "\0" : userName + "\0" + userName + "\0";
   }

   public String getUser() {
      return userName;
   }

   public void setUser(String user) {
      updateUserName(user);
   }

   public String getPassword() {
      return hostName;
   }

   public void setPassword(String password) {
      updateHostName(password);
   }

   public void setFileMode(String mode) {
      fileMode = StringUtil.normalize(mode);
   }

   public String getLocalFile() {
      return localFile;
   }

   public void setLocalFile(String file) {
      localFile = StringUtil.normalize(file);
   }

   public void setRemoteFile(String file) {
      remoteFile = StringUtil.normalize(file);
   }

   public void setEndpoint(Endpoint endpoint) throws ControlException {
      setFirewall(endpoint);
   }

   public String configure(String setting) throws ControlException {
      return config(setting);
   }

   public boolean isIdle() {
      return step == 0;
   }

   public void interruptTransfer() throws ControlException {
      interrupt();
      disconnectQuietly();
   }

   /** Copies remoteFile from the server to localFile. */
   public void receiveFile() throws ControlException {
      transfer("rcp -f " + remoteFile, 1);
   }

   /** Copies localFile to remoteFile on the server. */
   public void sendFile() throws ControlException {
      File f = new File(localFile);
      if (!f.exists()) {
         throw new ControlException(303, "Specified file does not exist.");
      }
      size = f.length();
      transfer("rcp -t " + remoteFile, 10);
   }

   private void transfer(String command, int firstStep) throws ControlException {
      synchronized (lock) {
         if (step != 0) {
            throw new ControlException(143, "Busy performing current action.");
         }
         reset();
         step = firstStep;
         line.clear();
      }
      try {
         setCommand(command);
         if (firstStep == 1) {
            sendData(new byte[] {0});
         }
         while (step != 0) {
            if (!isConnected() && step != 0) {
               throw (lastError != null) ? lastError : new ControlException(32000, "Connection closed.");
            }
            waitForEvent();
         }
         throwPendingError();
      } finally {
         step = 0;
         closeLocal();
         disconnectQuietly();
         endAction();
      }
   }

   private void closeLocal() {
      try {
         if (out != null) {
            out.close();
         }
      } catch (IOException e) {
      }
      out = null;
   }

   private void fail(String message) {
      setLastError(new ControlException(ERR_RCP, message));
      step = 0;
      MapUtil.wakeWaiters(lock);
   }

   private void progress(long done) {
      if (listener != null) {
         listener.fireProgress(size > 0 ? (int) (done * 100 / size) : 100);
      }
   }

   /** The rcp protocol on the command's stdout. */
   public void onDataOut(byte[] data, boolean eol) {
      super.onDataOut(data, eol);
      try {
         int i = 0;
         while (i < data.length && step != 0) {
            switch (step) {
               case 1: // control line from the source
                  byte b = data[i++];
                  if (b != '\n') {
                     line.add(b);
                     break;
                  }
                  String text = StringUtil.toText(line.toArray());
                  line.clear();
                  if (text.startsWith("C")) {
                     String[] parts = text.substring(1).split(" ", 3);
                     size = remaining = Long.parseLong(parts[1]);
                     out = new FileOutputStream(localFile);
                     step = (remaining > 0) ? 2 : 3;
                     sendData(new byte[] {0});
                  } else if (text.startsWith("T")) {
                     sendData(new byte[] {0});
                  } else {
                     fail(text.length() > 1 ? text.substring(1) : "Protocol error.");
                  }
                  break;
               case 2: // file data
                  int n = (int) Math.min(remaining, data.length - i);
                  out.write(data, i, n);
                  i += n;
                  remaining -= n;
                  progress(size - remaining);
                  if (remaining == 0) {
                     step = 3;
                  }
                  break;
               case 3: // the source's final ack
                  if (data[i++] != 0) {
                     fail("Transfer failed.");
                     break;
                  }
                  closeLocal();
                  sendData(new byte[] {0});
                  step = 0;
                  break;
               default: // send: each ack of the sink
                  if (data[i] != 0) {
                     line.append(data, i + 1, data.length - i - 1);
                     fail(StringUtil.toText(line.toArray()).trim());
                     break;
                  }
                  i++;
                  if (step == 10) {
                     step = 11;
                     String name = new File(remoteFile).getName();
                     sendData(codec.encode("C" + fileMode + " " + size + " " + name + "\n"));
                  } else if (step == 11) {
                     step = 12;
                     sendContents();
                  } else {
                     step = 0;
                  }
                  break;
            }
         }
      } catch (Exception e) {
         fail(e.getMessage());
      }
      MapUtil.wakeWaiters(lock);
   }

   private void sendContents() throws IOException {
      InputStream in = new FileInputStream(localFile);
      try {
         byte[] buf = new byte[getBufferSize()];
         long done = 0;
         int n;
         while ((n = in.read(buf)) > 0) {
            sendBytesWithMode(buf, 0, n, 1);
            done += n;
            progress(done);
         }
      } finally {
         in.close();
      }
      sendData(new byte[] {0});
   }

   public void notifyConnected(int statusCode, String description) {
      if (listener != null) {
         listener.fireConnected(statusCode, description);
      }
   }

   public void notifyConnectionStatus(String event, int statusCode, String description, String extra) {
      if (listener != null) {
         listener.fireConnectionStatus(event, statusCode, description);
      }
   }

   public void notifyDisconnected(int statusCode, String description) {
      if (listener != null) {
         listener.fireDisconnected(statusCode, description);
      }
   }

   public void fireError(int errorCode, String description) {
      if (listener != null) {
         listener.fireError(errorCode, description);
      }
   }
}
