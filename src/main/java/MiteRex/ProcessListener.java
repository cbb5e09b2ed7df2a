package MiteRex;

// Remote process callback interface.
public interface ProcessListener {
  // Fired when the connection is established.
  public void fireConnected(int statusCode, String description);

  // Fired when the state of the connection changes.
  public void fireConnectionStatus(String connectionEvent, int statusCode,
                                   String description);

  // Fired when the connection is terminated.
  public void fireDisconnected(int statusCode, String description);

  // Fired when an error occurs.
  public void fireError(int errorCode, String description);

  // Text received on the STDERR channel of the running process.
  public void fireStderr(byte[] text, boolean EOL);

  // Text received on the STDOUT channel of the running process.
  public void fireStdout(byte[] text, boolean EOL);
}
