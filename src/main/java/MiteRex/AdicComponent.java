package MiteRex;

/**
 * SNPP paging client. Only one action runs at a time; a second caller gets ERR_BUSY until the
 * first one finishes.
 */
public class AdicComponent extends SecureChannel
{

  //constants used to indicate the current action
  private static final int actionNone = 0;
  private static final int actionConnect = 1;
  private static final int actionDisconnect = 2;
  private static final int actionSendPage = 3;
  private static final int actionClearProperties = 4;
  private static final int actionSendCommand = 5;

  //Errors
  public static final int ERR_PROTOCOL = 321;
  public static final int ERR_CONNECT = 322;
  public static final int ERR_BUSY = 323;
  public static final int ERR_NO_PAGER_ID = 324;

  public int mCurrentAction = actionNone;
  private String mPendingSNPPCommand = "";

  public String callId = "";
  public String message = "";
  public String pagerId = "";
  private boolean singleLineMessage = false;

  private ConnectionListener mConListener = null;

  /**
   * <p>Constructs a new AdicComponent object.<p>
   * <p/>
   * <p>The observer is an optional object that may implement the ConnectionListener
   * interface to receive events.  You can pass <code>null</code> if you
   * are not interested in notifications.</p>
   *
   * <p>The context param is passed on to the base class.</p>
   *
   */
  public AdicComponent(Object observer, Object context)
  {
    //forward the params to our base class
    super(observer, context);
    //if the observer is a connection listener, cache the reference
    if (observer instanceof ConnectionListener)
      mConListener = (ConnectionListener)observer;
    // Runs a send-command action at once, so a non-empty default command goes to the server during
    // construction. clearFields below then empties the pending command.
    setPendingMessage(ProtocolBase.defaultCommand);
    setLineMode(true);
    try
    {
      // A failure to set the default port is ignored, so construction still completes.
      setRemotePort(444);
    }
    catch (ControlException ce)
    {
    }
    clearFields();
  }

  /**
   * Set the listener interface for receiving callbacks from this class.
   */
  public void setListener(Object observer)
  {
    //if the observer is a connection listener, cache the reference
    if (observer instanceof ConnectionListener)
      mConListener = (ConnectionListener)observer;
    super.setListeners(observer);
  }

  /**
   * Retrieves or sets the value of a property.
   */
  public String readHeader(NameValuePair pr)
  {
    if (pr.matchesName("SingleLineMessage"))
    {
      if (pr.valueless)
        return String.valueOf(singleLineMessage);
      else
      {
        singleLineMessage = pr.asBoolean();
        // Setting the property returns an empty string; only a read returns the current value.
        return "";
      }
    }
    else return super.readHeader(pr);
  }

  /**
   * Connects to the server.
   */
  public void connect() throws ControlException
  {
    startAction(actionConnect);
  }

  /**
   * Disconnects from the server.
   */
  public void disconnect() throws ControlException
  {
    startAction(actionDisconnect);
  }

  /**
   * Clears all of the protocol properties (pager id, message, etc.)
   */
  public void clear() throws ControlException
  {
    startAction(actionClearProperties);
  }

  /**
   * Sends the page.
   */
  public void send() throws ControlException
  {
    startAction(actionSendPage);
  }

  /**
   * Sends a command to the server.
   */
  public void sendCommand(String cmd) throws ControlException
  {
    boolean fail;
    if (cmd != null)
      onStatus(0, cmd);
    sendCommandArg(cmd, "\r\n");
    // Loops until a final reply arrives. After a 1xx or 214 reply another line follows, so the
    // next one is read.
    while (true)
    {
      fail = false;
      //report the response line
      onStatus(1, responseLine);
      //only the first digit of the response code is checked
      if (responseLine.length() > 0)
      {
        switch (responseLine.charAt(0))
        {
          case '1':
            break;
          case '2':
            //214 responses are followed by further lines
            if (responseLine.startsWith("214")) break;
          // Other 2xx replies fall through to here and end the command successfully, as do 3xx,
          // 8xx and 9xx.
          case '3':  //3xx
          case '8':  //8xx
          case '9':  //9xx
            return;
          default:
            // Any other leading digit, including 4xx and 5xx, is a protocol error.
            fail = true;
            break;
        }
      }
      else
        fail = true;
      if (fail)
        throw new ControlException(ERR_PROTOCOL, "SNPP protocol error. " + responseLine + ".");
      else
        // 1xx
        waitForResponse();
    }
  }

  private void sendPage() throws ControlException
  {
    //make sure the required properties are set
    if (pagerId.length() == 0)
      throw new ControlException(ERR_NO_PAGER_ID, "Please specify a pagerId.");
    // Commands go out in this order: PAGE, then the message, then SEND. Each must get a final
    // reply before the next is written.
    sendCommand("PAGE " + pagerId);
    if (singleLineMessage)
      sendCommand("MESS " + message);
    else
    {
      sendCommand("DATA");
      // The line break added by sendCommandArg completes the "." line, so a multi-line message
      // ends with CRLF "." CRLF.
      // Lines of the message that begin with a period get a second period.
      String body = message.replace("\n.", "\n..");
      if (body.startsWith("."))
        body = "." + body;
      sendCommand(new StringBuffer(body).append("\r\n.").toString());
    }
    sendCommand("SEND");
  }

  private void clearFields()
  {
    pagerId = "";
    message = "";
    callId = "";
    mPendingSNPPCommand = "";
  }

  private void ensureConnected() throws ControlException
  {
    if (!isConnected())
    {
      onStatus(2, "Connecting to SNPP server.");
      openConnection();
      try
      {
        // Reads the greeting. CALL is sent only when a call id was set.
        sendCommand(null);
        if (callId.length() > 0)
          sendCommand("CALL " + callId);
      }
      catch (ControlException ce)
      {
        //if the error occurs during the handshake, attempt to shutdown the connection
        try
        {
          // Shutdown failures are swallowed so that the handshake error, not the cleanup error,
          // reaches the caller.
          forceDisconnect();
        }
        catch (ControlException ce1)
        {
          //swallow
        }
        throw ce;
      }
    }
  }

  private void forceDisconnect() throws ControlException
  {
    if (isConnected())
    {
      try
      {
        onStatus(2, "Forcing disconnection from SNPP server.");
        // dropConnection runs in the finally block, so the connection is dropped even when QUIT
        // fails or gets an error reply.
        sendCommand("QUIT");
      }
      finally
      {
       closeConnection(false, false);
      }
    }
  }

  /**
   * Returns true if the current action is finished.
   */
  public boolean isIdle()
  {
    return mCurrentAction == actionNone;
  }

  /**
   * Starts the specified action.
   */
  public void startAction(int actionId) throws ControlException
  {
    runAction(actionId);
  }

  private void runAction(int actionId) throws ControlException
  {
    //action 0 only processes pending events
    if (actionId == actionNone)
    {
      // Action 0 takes no lock and makes no busy check, so it may run while another action is in
      // progress.
      processEvents();
      return;
    }
    synchronized(((ProtocolBase) this).actionLock)
    {
      // The busy check and setting mCurrentAction happen under one lock, so two threads cannot
      // both start an action.
      if (mCurrentAction != actionNone)
        throw new ControlException(ERR_BUSY, "Busy performing current action.");
      reset();
      mCurrentAction = actionId;
    }
    try
    {
      //perform the action that was passed in
      switch (actionId)
      {
        case actionConnect:
          ensureConnected();
          break;
        case actionDisconnect:
          forceDisconnect();
          break;
        case actionSendPage:
          //make sure we're connected first.
          ensureConnected();
          sendPage();
          break;
        case actionClearProperties:
          clearFields();
          break;
        case actionSendCommand:
          if (mPendingSNPPCommand.length() > 0)
            sendCommand(mPendingSNPPCommand);
          break;
        default:
          break;
      }
    }
    finally
    {
      //whether an exception occurred or not,
      //when the action ends make sure we clean up
      synchronized (((ProtocolBase) this).actionLock)
      {
        try
        {
          //if an error was recorded
          if (((ProtocolBase) this).lastError != null)
          {
            //on error 201, disconnect first
            if (((ProtocolBase) this).lastError.errorCode == 201)
            {
              // On error 201 the connection is closed before the error is raised.
              try
              {
                //disconnect
                closeConnection(false, false);
              }
              catch (ControlException ce1)
              {
                //swallow
              }
            }
            throwPendingError();
          }
        }
        finally
        {
          // Runs even when raisePendingError throws, so the component always returns to idle.
          mCurrentAction = actionNone;
          endAction();
        }
      }
    }
  }

  /**
   * Returns the last reply text.
   */
  public String getText()
  {
    return getResponseLine();
  }

  /**
   * Sends a raw string of data to the server.
   */
  public void sendRaw(String command) throws ControlException
  {
    try
    {
      // Writes directly, with no busy check and no reply read.
      sendText(command);
    }
    catch (ControlException ce)
    {
      throw ce;
    }
  }

  /**
   * Returns the last reply code.
   */
  public int getStatus()
  {
    return replyCode;
  }

  /**
   * Sets the server port.
   */
  public void setPort(int pPort) throws ControlException
  {
    setRemotePort(pPort);
  }

  /**
   * Sets the pager ID.
   */
  public void setPagerId(String pPagerId)
  {
    pagerId = pPagerId != null ? pPagerId : "";
  }

  /**
   * Sets the message to be sent.
   */
  public void setMessage(String pMessage)
  {
    message = pMessage != null ? pMessage : "";
  }

  /**
   * Sets the call ID to be sent.
   */
  public void setCallId(String pCallId)
  {
    callId = pCallId != null ? pCallId : "";
  }

  /**
   * Sets the pending command and sends it.
   */
  public void setPendingMessage(String pMessage) throws ControlException
  {
     // A null command is stored as empty, and an empty pending command makes the action do
     // nothing. Throws ERR_BUSY if another action is running.
     mPendingSNPPCommand = pMessage != null ? pMessage : "";
     startAction(actionSendCommand);
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr)
  {
    // intermediaryAddr is not passed on.
    if (mConListener != null)
      mConListener.fireConnectionStatus(connectionEvent, statusCode, description);
  }

  /**
   * Notifies the client that the connection has completed.
   */
  public void notifyConnected(int statusCode, String description)
  {
    // A nonzero status records ERR_CONNECT with a fixed text. description is not used in either
    // case.
    if (statusCode == 0)
      onStatus(2, "Connected.");
    else
      setLastError(new ControlException(ERR_CONNECT, "Error communicating with server."));
  }

  /**
   * Notifies the client that the host has disconnected.
   */
  public void notifyDisconnected(int statusCode, String description)
  {
    if (statusCode == 0)
        onStatus(2, "Disconnected.");
    else
      setLastError(new ControlException(ERR_CONNECT, "Error communicating with server."));
  }

  /**
   * <p>Notifies the client of trail traffic.  This event provides information involving the PI stream.</p>
   * <p/>
   * <ul>
   * <li> 0 - A command was sent. </li>
   * <li> 1 - A response was received. </li>
   * <li> 2 - A status message.
   * </ul>
   *
   * @param direction The direction of the event.
   * @param text The traffic sent, received, or relevant event description.
   */
  public void onStatus(int direction, String text)
  {
    if (mConListener != null)
      mConListener.firePITrail(direction, text);
  }

  public void fireError(int errorCode, String description)
  {
    if (mConListener != null)
      mConListener.fireError(errorCode, description);
  }
}
