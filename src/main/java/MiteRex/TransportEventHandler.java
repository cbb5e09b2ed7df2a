/*
 * Keeps a host name and a user name for a remote connection made through the inherited base class,
 * with remote port 514 as the starting value, and packs them for sending through credentials.
 * Events from the base class are passed to a TransportListener when the constructor's listener
 * object implements one.
 */
package MiteRex;

public class TransportEventHandler extends RemoteStreamBase
{
  private TransportListener listener;

  public TransportEventHandler(Object listenerObject, Object runtimeLicense)
  {
    super(runtimeLicense);
    listener = null;
    if(listenerObject instanceof TransportListener)
      listener = (TransportListener)listenerObject;
    try
    {
      // A ControlException from setting the port is ignored.
      setRemotePort(514);
    }
    catch(ControlException controlexception) { }
  }

  public String openServerSocket()
  {
    return hostName;
  }

  public void setOutput(String s)
  {
    // s always becomes the host name, and also the user name when none is set yet.
    if(getInput().length() == 0)
      setInput(s);
    updateHostName(s);
  }

  /** rsh sends the local user before the remote user. */
  public String credentials()
  {
    // For example, host "a" and user "b" give "a\0b\0", each field ending in a NUL character.
    return hostName + "\0" + userName + "\0";
  }

  public String getInput()
  {
    return userName;
  }

  public void setInput(String s)
  {
    updateUserName(s);
  }

  public void notifyConnected(int statusCode, String description)
  {
    if(listener != null)
      listener.fireConnected(statusCode, description);
  }

  /**
   * The intermediaryAddr argument is not forwarded.
   */
  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr)
  {
    if(listener != null)
      listener.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  public void notifyDisconnected(int statusCode, String description)
  {
    if(listener != null)
      listener.fireDisconnected(statusCode, description);
  }

  public void onDataOut(byte data[], boolean endOfLine)
  {
    if(listener != null)
      listener.fireStdout(data, endOfLine);
  }

  public void onStderrData(byte data[], boolean endOfLine)
  {
    if(listener != null)
      listener.fireStderr(data, endOfLine);
    // The base class still receives the stderr data after the listener has been called.
    super.onStderrData(data, endOfLine);
  }

  public void fireError(int errorCode, String description)
  {
    if(listener != null)
      listener.fireError(errorCode, description);
  }
}
