package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ProtocolBase;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;
import MiteRex.NntpEventListener;
import MiteRex.Pop3Client;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 *  The POP component is a client that retrieves messages from POP servers.
 */
public class Pop implements NntpEventListener, Serializable
{
  
  private transient String text = null;
  private transient Pop3Client engine =  null;
  private transient PopEventListener eventListener =  null;
  private String runtimeLicense =  null;
  private boolean licenseChecked = false;
  
  /**
   *  Checks the runtime license once, before the first operation that needs it.
   */
  private void checkRuntimeLicense() throws ControlException
  {
    // This flag is per instance and unsynchronized. After the first success, no later call checks
    // the license again for this object.
    if (!licenseChecked)
    {
      // The Class is looked up once and cached in the static popClass. licenseChecked is set only
      // after checkLicense returns, so a failed check throws ControlException and runs again on
      // the next call.
      LicenseChecker.verifyLicense(24, popClass == null ? (popClass = classForName("teltetix.Pop")) : popClass, runtimeLicense);
      licenseChecked = true;
    }  
  }

  /**
   *  Returns the about text; setting this property has no effect.
   */
  public String getAbout()
  {
    return AboutPropertyEditor.getAboutText();
  }
  
  /**
   * Any value is discarded; getAbout always reads from AboutPropertyEditor.
   */
  public void setAbout(String about)
  {
  }
    
  /**
   *  Values for the <b>authMechanism</b> property.
   */
  public static final int amUserPassword = 0;
  
  /**
   * These codes must stay equal, index for index, to the values table in
   * PopAuthMechanismPropertyEditor.
   */
  public static final int amCRAMMD5 = 1;
  
  public static final int amNTLM = 2;
  
  public static final int amAPOP = 3;
  
  public static final int amSASLPlain = 4;
  
  public static final int amSASLDigestMD5 = 5;
  
    
    
  // Constructors:    
    
  /**
   *  Creates an instance of Pop with default settings.
   */
  public Pop()
  {
    // A ControlException while applying defaults is swallowed. The object is still built, with
    // only the defaults applied before the failure.
    try
    {
      // Defaults are applied while the engine's initializing flag is raised. The flag is lowered
      // after the catch, so it drops even if a setter below fails partway.
      engine = new Pop3Client(this, this);
      
      ((ProtocolBase) engine).initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());
      // 0 is amUserPassword, the default mechanism.
      engine.authMechanism = 0;
      engine.includeHeaders = false;
      engine.setOutputFile("");
      engine.setHost("");
      engine.setTopLines(0);
      engine.selectMessage(1);
      engine.setPassword("");
      engine.setTimeoutSeconds(60);
      engine.setUsername("");
    }
    catch (ControlException e)
    {
    }

    ((ProtocolBase) engine).initializing = false;
  }
  
    
  // Properties:

  
  /**
   *  The authentication mechanism that the POP component will use.
   */
  public int getAuthMechanism()  {  return engine.authMechanism;  }

  /**
   * Like every setter here, a ControlException from the engine is rethrown wrapped in
   * TelteTixException. Setters never run the license check.
   */
  public void setAuthMechanism(int authMechanism)
    throws TelteTixException
  {
    try
    {
      engine.authMechanism = authMechanism;
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  
  /**
   *  Sends a raw command to the mail server.
   */
  public void setCommand(String command)
    throws TelteTixException
  {
    try
    {
      // The command goes out immediately. There is no getter, so the property is write-only.
      engine.sendRawCommand(command);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  
  /**
   *  Indicates whether there is currently an established connection.
   */
  public boolean isConnected()  {  return engine.isConnected();  }

  public void setConnected(boolean connected)
    throws TelteTixException
  {
    try
    {
      engine.setConnected(connected);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  A Firewall class that the component will tunnel its connections through.
   */
  public Firewall getFirewall()
  {
    // A new Firewall wrapper is built on every call, so two calls never return the same object.
    Endpoint firewall = ((ConnectionBase) engine).firewall;
    return firewall != null ? new Firewall(firewall) : null;
  }    
  

  public void setFirewall(Firewall firewall)
    throws TelteTixException
  {
    try
    {
      // A null argument passes null to the engine; otherwise the wrapper's delegate is handed
      // over.
      engine.setFirewall(firewall != null ? firewall.delegate : null);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  Returns true if the POP component is currently idle.
   */
  public boolean isIdle()  {  return engine.isIdle();  }

  /**
   *  Whether the message headers are included with the retrieved message.
   */
  public boolean isIncludeHeaders()  {  return engine.includeHeaders;  }

  public void setIncludeHeaders(boolean includeHeaders)
    throws TelteTixException
  {
    try
    {
      engine.includeHeaders = includeHeaders;
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The last reply received from the mail server.
   */
  public String getLastReply()  {  return engine.getResponseLine();  }

  /**
   *  The local file to use when saving the incoming data.
   */
  public String getLocalFile()  {  return engine.getOutputFile();  }

  public void setLocalFile(String localFile)
    throws TelteTixException
  {
    try
    {
      engine.setOutputFile(localFile);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The address (IP or domain name) of the local interface from which the connection 
   *  will originate.
   */
  public String getLocalHost()  {  return engine.getLocalHost();  }

  public void setLocalHost(String localHost)
    throws TelteTixException
  {
    try
    {
      engine.setLocalHost(localHost);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The port on the target server to connect to.
   */
  public int getMailPort()  {  return engine.getStatus();  }

  public void setMailPort(int mailPort)
    throws TelteTixException
  {
    try
    {
      engine.setTimeout(mailPort);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The domain name or IP address of the mail server.
   */
  public String getMailServer()  {  return engine.getDigestUri();  }

  public void setMailServer(String mailServer)
    throws TelteTixException
  {
    try
    {
      engine.setHost(mailServer);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The maximum number of lines to retrieve from a message.
   */
  public int getMaxLines()  {  return engine.topLines;  }

  public void setMaxLines(int maxLines)
    throws TelteTixException
  {
    try
    {
      engine.setTopLines(maxLines);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The text of the Cc: header of the current message.
   */
  public String getMessageCc()  {  return engine.cc;  }

  /**
   *  The number of messages currently available on the mail server.
   */
  public int getMessageCount()  {  return engine.getMessageCount();  }

  /**
   *  The text of the Date: header of the current message.
   */
  public String getMessageDate()  {  return engine.date;  }

  /**
   *  The sender of the current message.
   */
  public String getMessageFrom()  {  return engine.from;  }

  /**
   *  The headers of the current message.
   */
  public HeaderList getMessageHeaders()
  { return new HeaderList(engine.getHeaders(), true); }

  /**
   *  The raw headers of the received message.
   */
  public String getMessageHeadersString()  {  return engine.getHeadersText();  }

  /**
   *  The number of the message to work with.
   */
  public int getMessageNumber()  {  return engine.messageIndex;  }

  public void setMessageNumber(int messageNumber)
    throws TelteTixException
  {
    try
    {
      engine.selectMessage(messageNumber);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The recipients of the message.
   */
  public MessageRecipientList getMessageRecipients()
  { return new MessageRecipientList(engine.recipients, true); }

  /**
   *  The message reply-to.
   */
  public String getMessageReplyTo()  {  return engine.replyTo;  }

  /**
   *  The message size, in bytes.
   */
  public int getMessageSize()  {  return engine.getListSize();  }

  /**
   *  The subject (title) of the e-mail message.
   */
  public String getMessageSubject()  {  return engine.subject;  }

  /**
   *  The decoded text of the message.
   */
  public String getMessageText()  {  return engine.getDecodedBody();  }

  /**
   *  The recipient of the e-mail message.
   */
  public String getMessageTo()  {  return engine.to;  }

  /**
   *  The unique identifier of the current message.
   */
  public String getMessageUID()  {  return engine.getUniqueId();  }    
  
  
  /**
   *  The user's password; used to authenticate a connection.
   */
  public String getPassword()  {  return engine.password;  }

  public void setPassword(String password)
    throws TelteTixException
  {
    try
    {
      engine.setPassword(password);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The timeout for the component.
   */
  public int getTimeout()  {  return engine.timeout;  }

  public void setTimeout(int timeout)
    throws TelteTixException
  {
    try
    {
      engine.setTimeoutSeconds(timeout);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }

  /**
   *  The total size of all the messages in the user's mailbox on the mail server.
   */
  public long getTotalSize()  {  return engine.getTotalSize();  }

  /**
   *  The user's name; used to authenticate a connection.
   */
  public String getUser()  {  return engine.username;  }

  public void setUser(String user)
    throws TelteTixException
  {
    try
    {
      engine.setUsername(user);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   * A stored non-empty key wins. Otherwise LicenseChecker is asked, any failure is swallowed, and
   * a found key is cached in runtimeLicense for later calls.
   */
  public String getRuntimeLicense()
  {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;

    try
    {
      runtimeLicense = LicenseChecker.fetchLicense(24, popClass == null ? (popClass = classForName("teltetix.Pop")) : popClass, new int[1]);
    }
    catch (Exception _ex)
    {
    }

    // The result is never null; "" means no key was stored or found.
    return runtimeLicense == null ? "" : runtimeLicense;
  }  
  
  /**
   * A null or empty key is ignored and the previous key kept. The key is only read by the first
   * license check, so changing it after a successful check has no effect on this instance.
   */
  public void setRuntimeLicense(String key)
  {
    if (key != null && key.length() > 0)
      runtimeLicense = key;

    // "-" is non-empty, so the branch above has just stored it. This branch then clears it, and
    // the next getRuntimeLicense asks LicenseChecker again.
    if ("-".equals(key))
    {
      runtimeLicense = null;
    }
  }

  /**
   *  Sets or queries a configuration option.
   *
   *  @param in        The configuration option.
   */
  public String config(String in)
    throws TelteTixException
  {
    try
    {
      
        // Every method, but no property accessor, runs the license check first. So the first
        // method call can fail even after properties were set without error.
        checkRuntimeLicense();
      
      return engine.config(in);
    }
    catch (ControlException e)
    {
      throw new TelteTixException (e);
    }
  }
  
  /**
   *  Connects and logs in to the mail server using the <b>authMechanism</b>, <b>user</b>,
   *  and <b>password</b> properties.
   */
  public void connect()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.login();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   *  Deletes the current message from the server.
   */
  public void delete()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.deleteMessage();
    }
    catch (ControlException e)
    {
      throw new TelteTixException (e);
    }
  }
  
  /**
   *  Disconnects from the mail server.
   */
  public void disconnect()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.disconnect();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   *  Processes pending events.
   */
  public void doEvents()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.processEvents();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   *  Interrupts the current action.
   */
  public void interrupt()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.interrupt();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   * Lists the messages in the mailbox with their sizes.
   */
  public void listMessageSizes()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.listMessages();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   * Lists the unique IDs of the messages in the mailbox.
   */
  public void listMessageUIDs()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.listUniqueIds();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   * Converts a date string to local time.
   *
   *  @param date      The date to be converted.
   */
  public String localizeDate(String date)
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      return engine.encodeString(date);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   *  Resets the session state on the server.
   */
  public void reset()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.resetMessage();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   *  Retrieves the message selected by <b>messageNumber</b>.
   */
  public void retrieve()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.retrieveMessage();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   *  Retrieves only the headers of the message selected by <b>messageNumber</b>.
   */
  public void retrieveHeaders()
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.retrieveHeaders();
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  /**
   *  Sets a stream that receives the contents of retrieved messages.
   *
   *  @param to        The stream to write message data to.
   */
  public void setMessageStream(OutputStream to)
    throws TelteTixException
  {
    try
    {
      
        checkRuntimeLicense();
      
      engine.setOutputStream(to);
    }
    catch (ControlException e)
    {
      throw new TelteTixException(e);
    }
  }
  
  public void writeObject(ObjectOutputStream out)
    throws IOException
  {
  }
  
  public void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {  
  }
  
  /**
   *  Information about the connection status.
   *
   */
  public void fireConnectionStatus(String _connectionEvent, int _statusCode, String _description)
  {
    // With no listener registered, the event is dropped and nothing is reported.
    PopEventListener listener = eventListener;
    if (listener != null)
    {
      PopConnectionStatusEvent e = new PopConnectionStatusEvent(this);
      e.connectionEvent = _connectionEvent;
      e.statusCode = _statusCode;
      e.description = _description;
      
      try
      {
        listener.connectionStatus(e);
      }
      catch (Throwable exception)
      {
        // A Throwable from the handler becomes a ControlException with code -1. The same
        // listener's error handler sees it before the engine does. If error() itself throws, that
        // escapes to the engine's caller, and reportError is skipped.
        ControlException exception2 = new ControlException(exception, -1, "External application error: " + exception.getMessage());
        
        PopErrorEvent e2 = new PopErrorEvent(this);
        e2.errorCode = exception2.errorCode;
        e2.description = exception2.getMessage();
        listener.error(e2);
        
        engine.reportError(exception2);
      }

    }
  
  }
  
  /**
   *  Reports the end of a transfer.
   *
   */
  public void fireEndTransfer(int _direction)
  {
    PopEventListener listener = eventListener;
    if (listener != null)
    {
      PopEndTransferEvent e = new PopEndTransferEvent(this);
      e.direction = _direction;
      
      try
      {
        listener.endTransfer(e);
      }
      catch (Throwable exception)
      {
        ControlException exception2 = new ControlException(exception, -1, "External application error: " + exception.getMessage());
        
        PopErrorEvent e2 = new PopErrorEvent(this);
        e2.errorCode = exception2.errorCode;
        e2.description = exception2.getMessage();
        listener.error(e2);
        
        engine.reportError(exception2);
      }

    }
  
  }
  
  /**
   *  Reports an error.
   *
   */
  public void fireError(int _errorCode, String _description)
  {
    // Errors are only delivered when a listener is set; otherwise they are not raised as
    // exceptions here.
    PopEventListener listener = eventListener;
    if (listener != null)
    {
      PopErrorEvent e = new PopErrorEvent(this);
      e.errorCode = _errorCode;
      e.description = _description;
      
      try
      {
        listener.error(e);
      }
      catch (Throwable exception)
      {
        // A failure inside the error handler is not fed back into error(), which would recurse. It
        // goes only to the engine.
        ControlException exception2 = new ControlException(exception, -1, "External application error: " + exception.getMessage());
        
        engine.reportError(exception2);
      }

    }
  
  }
  
  /**
   *  Reports a header of the message received.
   *
   */
  public void fireHeader(String _field, String _value)
  {
    PopEventListener listener = eventListener;
    if (listener != null)
    {
      PopHeaderEvent e = new PopHeaderEvent(this);
      e.field = _field;
      e.value = _value;
      
      try
      {
        listener.header(e);
      }
      catch (Throwable exception)
      {
        ControlException exception2 = new ControlException(exception, -1, "External application error: " + exception.getMessage());
        
        PopErrorEvent e2 = new PopErrorEvent(this);
        e2.errorCode = exception2.errorCode;
        e2.description = exception2.getMessage();
        listener.error(e2);
        
        engine.reportError(exception2);
      }

    }
  
  }
  
  /**
   *  Reports message info for a particular message on the server.
   *
   */
  public void fireMessageList(int _messageNumber, String _messageUID, int _messageSize)
  {
    PopEventListener listener = eventListener;
    if (listener != null)
    {
      PopMessageListEvent e = new PopMessageListEvent(this);
      e.messageNumber = _messageNumber;
      e.messageUID = _messageUID;
      e.messageSize = _messageSize;
      
      try
      {
        listener.messageList(e);
      }
      catch (Throwable exception)
      {
        ControlException exception2 = new ControlException(exception, -1, "External application error: " + exception.getMessage());
        
        PopErrorEvent e2 = new PopErrorEvent(this);
        e2.errorCode = exception2.errorCode;
        e2.description = exception2.getMessage();
        listener.error(e2);
        
        engine.reportError(exception2);
      }

    }
  
  }
  
  /**
   *  Reports the protocol trail between client and server.
   *
   */
  public void firePITrail(int _direction, String _message)
  {
    PopEventListener listener = eventListener;
    if (listener != null)
    {
      PopPITrailEvent e = new PopPITrailEvent(this);
      e.direction = _direction;
      e.message = _message;
      
      try
      {
        listener.PITrail(e);
      }
      catch (Throwable exception)
      {
        ControlException exception2 = new ControlException(exception, -1, "External application error: " + exception.getMessage());
        
        PopErrorEvent e2 = new PopErrorEvent(this);
        e2.errorCode = exception2.errorCode;
        e2.description = exception2.getMessage();
        listener.error(e2);
        
        engine.reportError(exception2);
      }

    }
  
  }
  
  /**
   *  Reports the start of a transfer.
   *
   */
  public void fireStartTransfer(int _direction)
  {
    PopEventListener listener = eventListener;
    if (listener != null)
    {
      PopStartTransferEvent e = new PopStartTransferEvent(this);
      e.direction = _direction;
      
      try
      {
        listener.startTransfer(e);
      }
      catch (Throwable exception)
      {
        ControlException exception2 = new ControlException(exception, -1, "External application error: " + exception.getMessage());
        
        PopErrorEvent e2 = new PopErrorEvent(this);
        e2.errorCode = exception2.errorCode;
        e2.description = exception2.getMessage();
        listener.error(e2);
        
        engine.reportError(exception2);
      }

    }
  
  }
  
  /**
   *  Information about the current data delivery.
   *
   */
  public void fireTransfer(int _direction, long _bytesTransferred, int _percentDone, byte[] _text, boolean _EOL)
  {
    PopEventListener listener = eventListener;
    if (listener != null)
    {
      PopTransferEvent e = new PopTransferEvent(this);
      e.direction = _direction;
      e.bytesTransferred = _bytesTransferred;
      e.percentDone = _percentDone;
      // The byte array is handed to the event without copying here.
      e.text = _text;
      e.EOL = _EOL;
      
      try
      {
        listener.transfer(e);
      }
      catch (Throwable exception)
      {
        ControlException exception2 = new ControlException(exception, -1, "External application error: " + exception.getMessage());
        
        PopErrorEvent e2 = new PopErrorEvent(this);
        e2.errorCode = exception2.errorCode;
        e2.description = exception2.getMessage();
        listener.error(e2);
        
        engine.reportError(exception2);
      }

    }
  
  }
  
  /**
   *  Sets the PopEventListener of the component, replacing any previous one.
   *
   *  @do_not_show
   */
  public synchronized void addPopEventListener(PopEventListener listener)
    throws TooManyListenersException
  {
    // This replaces any current listener; the shown code never throws TooManyListenersException.
    eventListener = listener;
  }
  
  /**
   *  Removes the PopEventListener of the component.
   *
   *  @do_not_show
   */
    
  public synchronized void removePopEventListener(PopEventListener listener)
  {
    if (eventListener == listener)
      eventListener = null;
  }
  
  /**
   * ClassNotFoundException becomes an unchecked NoClassDefFoundError, so callers can use this
   * inside a conditional expression without a catch.
   */
  public static Class classForName(String requestedClass)
  {
    try
    {
      return Class.forName(requestedClass);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * This is filled lazily by checkRuntimeLicense or getRuntimeLicense. A racing double lookup
   * stores the same class name's result.
   */
  public static Class popClass;
}
