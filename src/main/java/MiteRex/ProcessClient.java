/*
 * Builds on the inherited remote-stream support, sets a buffer size of 512 at construction, and
 * forwards connection, stdout and stderr events to the listener when it implements
 * ProcessListener. The user and host setters go through the base class update methods, while the
 * getters read the fields directly.
 */
package MiteRex;

public class ProcessClient extends RemoteStreamBase {
  public static final int BUFFER_SIZE = 512;

  private ProcessListener listener = null;

  public ProcessClient(Object listener, Object app) {
    super(app);
    if (listener instanceof ProcessListener) {
      this.listener = (ProcessListener) listener;
    }
    // A failure to set the buffer size is ignored.
    try {
      setBufferSize(BUFFER_SIZE);
    }
    catch (ControlException ex) {
    }
  }
  public String getUserName() {
    return this.userName;
  }
  public void setUserName(String newValue) {
    updateUserName(newValue);
  }

  public String getHostName() {
    return this.hostName;
  }
  public void setHostName(String newValue) {
    updateHostName(newValue);
  }


  public void notifyConnected(int status, String raw) {
    if (listener != null) {
      listener.fireConnected(status, raw);
    }
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode,
                                   String description, String rawData) {
    if (listener != null) {
      listener.fireConnectionStatus(connectionEvent, statusCode, description);
    }
  }

  public void notifyDisconnected(int status, String raw) {
    if (listener != null) {
      listener.fireDisconnected(status, raw);
    }
    // The command is cleared only after the listener has been notified.
    command = "";
  }

  public void onDataOut(byte[] text, boolean complete) {
   if (listener != null) {
     listener.fireStdout(text, complete);
   }
  }


  public void onStderrData(byte[] buffer, boolean complete) {
    if (listener != null) {
      listener.fireStderr(buffer, complete);
    }
    // Stderr data reaches the listener first and then the base class handler.
    super.onStderrData(buffer, complete);
  }

  public void fireError (int status, String raw) {
    if (listener != null) {
      listener.fireError(status, raw);
    }
  }


}
