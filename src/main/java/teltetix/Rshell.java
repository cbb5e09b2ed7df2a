package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.ConnectionBase;
import MiteRex.Endpoint;
import MiteRex.ProtocolBase;
import MiteRex.RemoteStreamBase;
import MiteRex.StringUtil;
import MiteRex.TransportEventHandler;
import MiteRex.TransportListener;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean wrapper that forwards every property and method to one TransportEventHandler and relays the
 * engine's callbacks to at most one RshellEventListener.
 */
public class Rshell implements TransportListener, Serializable {

  
  
  private transient String pendingText = null;
  
  /**
   * Created once in the constructor. Accessors cast it to its base types to read fields directly
   * instead of calling getters.
   */
  private transient TransportEventHandler engine = null;
  
  /**
   * Transient, so a deserialized instance has no listener until one is added again. While it is
   * null, every fire method drops its event.
   */
  private transient RshellEventListener eventListener = null;
  
  private String runtimeLicense = null;
  /**
   * Set only after a LicenseChecker.check returns normally. If the check throws, the flag stays false
   * and the next licensed call repeats it.
   */
  private boolean licenseChecked = false;
  
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Ignores its argument. The BeanInfo names this setter for the About property.
   */
  public void setAbout(String s) {
  }

  public Rshell() {
    // A ControlException while applying defaults is swallowed, so construction always succeeds
    // with whatever defaults were applied before the failure.
    try {
      engine = new TransportEventHandler(this, this);
      (  (ProtocolBase) engine  ).initializing = true;
      engine.setGuiAvailable(Beans.isGuiAvailable());      
      engine.setOutput("");
      engine.setRemoteHost("");
      engine.setInput("");
      engine.setTimeout( 60 );
    }
    catch (ControlException e) {
    }
    (  (ProtocolBase) engine  ).initializing = false;
  }

  // properties.

  // The number of bytes actually sent after an assignment to Stdin.
  public int getBytesSent() {
    return engine.getBytesSent();
  }
  
  // The command to be sent to the remote host.
  public String getCommand() {
    return (  (RemoteStreamBase) engine  ).command;
  }
  
  public void setCommand(String s) throws TelteTixException {
    try {
      engine.setCommand(s);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // Shows whether the component is connected.
  public boolean isConnected() {
    return engine.isConnected();
  }
  
  public void setConnected(boolean b) throws TelteTixException {
    try {
      engine.setConnected(b);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // If True, the connection has closed, and there is no buffered data available.
  public boolean isEOF() {
    return engine.isEOF();
  }
  
  
  // Used to break the stdout data stream into chunks separated by its value.
  public byte[] getEOL() {
    return (  (ConnectionBase) engine  ).delimiter;
  }
  
  public void setEOL(byte[] data) throws TelteTixException {
    try {
      // Cloned so that later writes to the caller's array do not reach the engine. Null passes
      // through as null.
      engine.setEol( data == null ? null : data.clone() );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
    
  // Used to break the stderr data stream into chunks separated by its value.
  public byte[] getErrEOL() {
    return (  (RemoteStreamBase) engine  ).lastData;
  }
  
  public void setErrEOL(byte[] data) throws TelteTixException {
    try {
      // Cloned for the same reason as in setEOL(byte[]).
      engine.setErrEol( data == null ? null : data.clone() );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
    
  // The error message returned when any of the steps prior to command execution fail.
  public String getErrorMessage() {
    return (  (RemoteStreamBase) engine  ).remoteError;
  }
  
  // A set of properties related to firewall access.
  public Firewall getFirewall() {
    Endpoint ep;
    ep = (  (ConnectionBase) engine  ).firewall;
    // Each call wraps the engine's current endpoint in a new Firewall, or returns null when the
    // engine has none.
    return ep != null ? new Firewall(ep) : null;
  }
  
  public void setFirewall(Firewall s) throws TelteTixException {
    try {
      // A null Firewall is passed to the engine as null.
      engine.setFirewall(s != null ? s.delegate : null);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // The name of the local host or user-assigned IP interface through which connections are initiated or accepted.
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  
  public void setLocalHost(String s) throws TelteTixException {
    try {
      engine.setLocalHost(s);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // The TCP port in the local host where the component binds.
  public int getLocalPort() {
    return engine.getLocalPort();
  }
  
  public void setLocalPort(int i) throws TelteTixException {
    try {
      engine.setLocalPort(i);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // The id of the user on the local machine.
  public String getLocalUser() {
    return engine.openServerSocket();
  }
  
  public void setLocalUser(String s) throws TelteTixException {
    try {
      engine.setOutput(s);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // The address of the remote host.  Domain names are resolved to IP addresses.
  public String getRemoteHost() {
    return (  (ConnectionBase) engine  ).remoteHost;
  }
  
  public void setRemoteHost(String s) throws TelteTixException {
    try {
      engine.setRemoteHost(s);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // The remote shell service port (default is 514).
  public int getRemotePort() {
    return (  (ConnectionBase) engine  ).remotePort;
  }
  
  public void setRemotePort(int i) throws TelteTixException {
    try {
      engine.setRemotePort(i);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // The id of the user on the remote host.
  public String getRemoteUser() {
    return engine.getInput();
  }
  
  public void setRemoteUser(String s) throws TelteTixException {
    try {
      engine.setInput(s);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // Returns the standard error output (stderr) from the remote application.
  public byte[] getStderr() {
    return engine.getStderr();
  }
  
    
  
  // A string of data to be sent to the remote host while connected.
  public void setStdin(byte[] data) throws TelteTixException {
    try {
      // Cloned for the same reason as in setEOL(byte[]).
      engine.setStdin( data == null ? null : data.clone() );
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // Provides the standard output (stdout) from the remote application.
  public byte[] getStdout() {
    return engine.getStdout();
  }
  
    
  // A timeout for the component.
  public int getTimeout() {
    return engine.timeout;
  }
  
  public void setTimeout(int i) throws TelteTixException {
    try {
      engine.setTimeout(i);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  // methods.
  
  // set_EOL(byte[] sz_a, int start, int length) and related methods provide a way to set binary attributes.

  public void setEOL(byte[] sz_a, int start, int length) throws TelteTixException {
    try {
      engine.setEol(StringUtil.copyRange(sz_a, start, length));    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void setEOL(String s) throws TelteTixException {
    try {
      // getBytes() uses the platform default charset, so non-ASCII text can encode differently on
      // other machines. A null s throws NullPointerException, not TelteTixException.
      engine.setEol(s.getBytes());
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void setErrEOL(byte[] sz_a, int start, int length) throws TelteTixException {
    try {
      engine.setErrEol(StringUtil.copyRange(sz_a, start, length));    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void setErrEOL(String s) throws TelteTixException {
    try {
      engine.setErrEol(s.getBytes());
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void setStdin(byte[] sz_a, int start, int length) throws TelteTixException {
    try {
      engine.setStdin(StringUtil.copyRange(sz_a, start, length));    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void setStdin(String s) throws TelteTixException {
    try {
      engine.setStdin(s.getBytes());
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
  
  public String getRuntimeLicense() {
    // A non-empty stored value wins. Otherwise the value is fetched and cached. A failed fetch is
    // swallowed, and the method then returns "" rather than null.
    if(runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try {
      runtimeLicense = LicenseChecker.fetchLicense(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, new int[1]);
    } catch(Exception e) {
    }
    return runtimeLicense != null ? runtimeLicense : "";
  }  
  
  public void setRuntimeLicense(String s) {    
    // Null and "" leave the stored value unchanged. "-" is stored and then cleared to null, so the
    // next getRuntimeLicense fetches again.
    if(s != null && s.length() > 0)
      runtimeLicense = s;
    if("-".equals(s))
          runtimeLicense = null;
  }
  
  public String config(String string) throws TelteTixException {
    try {
      // Every licensed method checks at most once per instance before touching the engine. The
      // check uses whatever runtimeLicense holds at that moment.
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, runtimeLicense);
        licenseChecked  = true;
      }
      return engine.config(string);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void disconnect() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, runtimeLicense);
        licenseChecked  = true;
      }
      engine.interrupt();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void doEvents() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, runtimeLicense);
        licenseChecked  = true;
      }
      engine.processEvents();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void execute(String string) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, runtimeLicense);
        licenseChecked  = true;
      }
      engine.execute(string);
      
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void interrupt() throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, runtimeLicense);
        licenseChecked  = true;
      }
      engine.interrupt();
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }
    public void send(byte[] data) throws TelteTixException {
    try {
      if (!licenseChecked) {
        LicenseChecker.verifyLicense(21, rshellClass == null ? rshellClass = classForName("teltetix.Rshell") : rshellClass, runtimeLicense);
        licenseChecked  = true;
      }
      engine.sendData(data);
    }
    catch (ControlException e) {
      throw new TelteTixException(e);
    }
  }

  /**
   * Java serialization calls only private writeObject and readObject hooks, so these public ones
   * are never invoked by it. Default serialization writes runtimeLicense and
   * licenseChecked, but not the transient fields.
   */
  public void writeObject(ObjectOutputStream s) throws IOException {
  }


  public void readObject(ObjectInputStream s) 
    throws IOException, ClassNotFoundException {
  }


  // ---- BEGIN ENGINE EVENTS ---

  public void fireConnected(int statusCode, String description) {
    // Called from the engine. If the listener throws, the throwable is wrapped with code -1,
    // passed to the listener's error handler, then handed to engine.reportError. If that error
    // handler also throws, the exception leaves this method.
    RshellEventListener listener = eventListener;
    if (listener != null) {
      RshellConnectedEvent e = new RshellConnectedEvent(this);
      // set event params.
      e.statusCode = statusCode;
      e.description = description;
      try {
	listener.connected(e);
      }
      catch (Throwable t) {
	ControlException ce = new ControlException(t,
	  -1, "External application error: " + t.getMessage());
	RshellErrorEvent ee = new RshellErrorEvent(this);
	ee.errorCode = ce.errorCode;
	ee.description = ce.getMessage();
	listener.error(ee);
	engine.reportError(ce);
      }
    }
  }


  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    RshellEventListener listener = eventListener;
    if (listener != null) {
      // Same listener-failure handling as fireConnected.
      RshellConnectionStatusEvent e = new RshellConnectionStatusEvent(this);
      // set event params.
      e.connectionEvent = connectionEvent;
      e.statusCode = statusCode;
      e.description = description;
      try {
	listener.connectionStatus(e);
      }
      catch (Throwable t) {
	ControlException ce = new ControlException(t,
	  -1, "External application error: " + t.getMessage());
	RshellErrorEvent ee = new RshellErrorEvent(this);
	ee.errorCode = ce.errorCode;
	ee.description = ce.getMessage();
	listener.error(ee);
	engine.reportError(ce);
      }
    }
  }


  public void fireDisconnected(int statusCode, String description) {
    RshellEventListener listener = eventListener;
    if (listener != null) {
      // Same listener-failure handling as fireConnected.
      RshellDisconnectedEvent e = new RshellDisconnectedEvent(this);
      // set event params.
      e.statusCode = statusCode;
      e.description = description;
      try {
	listener.disconnected(e);
      }
      catch (Throwable t) {
	ControlException ce = new ControlException(t,
	  -1, "External application error: " + t.getMessage());
	RshellErrorEvent ee = new RshellErrorEvent(this);
	ee.errorCode = ce.errorCode;
	ee.description = ce.getMessage();
	listener.error(ee);
	engine.reportError(ce);
      }
    }
  }


  public void fireError(int errorCode, String description) {
    RshellEventListener listener = eventListener;
    if (listener != null) {
      RshellErrorEvent e = new RshellErrorEvent(this);
      // set event params.
      e.errorCode = errorCode;
      e.description = description;
      try {
	listener.error(e);
      }
      catch (Throwable t) {
	    // Here the error handler is not called a second time. The failure goes only to the engine,
	    // which avoids re-entering the handler that just threw.
	    ControlException ce = new ControlException(t, -1, "External application error: " + t.getMessage());  
	    engine.reportError(ce);
      }
    }
  }


  public void fireStderr(byte[] text, boolean EOL) {
    RshellEventListener listener = eventListener;
    if (listener != null) {
      // The listener receives the same array the engine passed, not a copy. Failures are handled
      // as in fireConnected.
      RshellStderrEvent e = new RshellStderrEvent(this);
      // set event params.
      e.text = text;
      e.EOL = EOL;
      try {
	listener.stderr(e);
      }
      catch (Throwable t) {
	ControlException ce = new ControlException(t,
	  -1, "External application error: " + t.getMessage());
	RshellErrorEvent ee = new RshellErrorEvent(this);
	ee.errorCode = ce.errorCode;
	ee.description = ce.getMessage();
	listener.error(ee);
	engine.reportError(ce);
      }
    }
  }


  public void fireStdout(byte[] text, boolean EOL) {
    RshellEventListener listener = eventListener;
    if (listener != null) {
      // Same as fireStderr, for the stdout stream.
      RshellStdoutEvent e = new RshellStdoutEvent(this);
      // set event params.
      e.text = text;
      e.EOL = EOL;
      try {
	listener.stdout(e);
      }
      catch (Throwable t) {
	ControlException ce = new ControlException(t,
	  -1, "External application error: " + t.getMessage());
	RshellErrorEvent ee = new RshellErrorEvent(this);
	ee.errorCode = ce.errorCode;
	ee.description = ce.getMessage();
	listener.error(ee);
	engine.reportError(ce);
      }
    }
  }


  // ---- END ENGINE EVENTS ---


  synchronized public void addRshellEventListener(RshellEventListener l)
    throws TooManyListenersException {
    // only one listener is kept; a new one replaces the previous one.
    eventListener = l;
  }


  /**
   * Clears the listener only if l is the one registered.
   */
  synchronized public void removeRshellEventListener(RshellEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }


  /**
   * Converts the checked ClassNotFoundException into an Error, so callers can use it inside
   * expressions and field initializers without a throws clause.
   */
  public static Class classForName(String className) throws NoClassDefFoundError {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  /**
   * Filled lazily by the license calls. The check-then-assign is unsynchronized, so concurrent
   * first calls may each resolve it, storing the same Class object.
   */
  public static Class rshellClass;

}
