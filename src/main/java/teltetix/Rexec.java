package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.ControlException;
import MiteRex.ConnectionBase;
import MiteRex.Endpoint;
import MiteRex.ProcessClient;
import MiteRex.ProcessListener;
import MiteRex.ProtocolBase;
import MiteRex.RemoteStreamBase;
import MiteRex.StringUtil;

/**
 * A JavaBean that implements REXEC (REmote EXECution).
 */
public class Rexec implements ProcessListener, java.io.Serializable 
{
	 /**
	  * Shared cache of the Rexec class object, filled on first use by any of the one-time license
	  * checks below.
	  */
	 public static Class rexecClass;

	// about
	public String getAbout() { return AboutPropertyEditor.getAboutText(); }
	/**
	 * Deliberately ignores the value. It exists only so RexecBeanInfo can register About with a
	 * setter.
	 */
	public void setAbout(String s) { }

	private transient String description = null;

	private transient ProcessClient engine = null;
	/**
	 * Transient, so a registered listener is never written out with the bean.
	 */
	private transient RexecEventListener eventListener = null;
	private String runtimeLicense = null;
	private boolean licenseChecked = false;
  
	/**
	 * All property and method calls forward to the engine. A failure while applying defaults is
	 * swallowed, so construction never throws ControlException.
	 */
	public Rexec() {
		super();
		try {
		    engine = new ProcessClient(this, this);
              ((ProtocolBase) engine).quiet = true;
              // Lets the engine know whether it runs inside a GUI-capable environment, as reported
              // by java.beans.Beans.
              engine.setGuiAvailable(java.beans.Beans.isGuiAvailable());
		    // Defaults are empty host, user and password, and a timeout of 60.
		    engine.setRemoteHost("");
		    engine.setHostName("");
		    engine.setUserName("");
		    engine.setTimeout(60);      
            } catch (ControlException ce) {          
            }
          ((ProtocolBase) engine).quiet = false;
	}
  
/** The number of bytes actually sent after an assignment to Stdin. */
  public int getBytesSent() {
    return engine.getBytesSent();
  }

/** The command to be sent to the remote host. */
  public String getCommand() {
    return ((RemoteStreamBase) engine).command;
  }
  public void setCommand(String command) throws TelteTixException {
    try {
      engine.setCommand(command);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/** Shows whether the component is connected. */
  public boolean isConnected() {
    return engine.isConnected();
  }
  public void setConnected(boolean connected) throws TelteTixException {
    try {
      engine.setConnected(connected);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/** If TRUE, the connection has closed, and there is no buffered data available. */
  public boolean isEOF() {
    return engine.isEOF();
  }

/**
 * Used to break the stdout data stream into chunks separated by its value.
 */
  public byte[] getEOL() {
    // Returns the stored array itself, not a copy, unlike the setter.
    return ((ConnectionBase) engine).delimiter;
  }
  public void setEOL(byte[] eol) throws TelteTixException {
    try {
      // Clones the array so later changes by the caller do not reach the engine. Null is passed on
      // as null.
      engine.setEol(eol != null ? eol.clone() : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/**
 * Used to break the stderr data stream into chunks separated by its value.
 */
  public byte[] getErrEOL() {
    return ((RemoteStreamBase) engine).lastData;
  }
  public void setErrEOL(byte[] errEOL) throws TelteTixException {
    try {
      engine.setErrEol(errEOL != null ? errEOL.clone() : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/** The error message returned when any of the steps prior to command execution fail. */
  public String getErrorMessage() {
    return ((RemoteStreamBase) engine).remoteError;
  }

/** A set of properties related to firewall access. */
  public Firewall getFirewall() {
    Endpoint delegate = ((ConnectionBase) engine).firewall;
    // Builds a new Firewall wrapper on every call, around the engine's current endpoint. Returns
    // null when none is set.
    return delegate != null ? new Firewall(delegate) : null;
  }
  public void setFirewall(Firewall firewall) throws TelteTixException {
    try {
      // Hands over the wrapper's delegate itself, so the wrapper and the engine share one
      // endpoint.
      engine.setFirewall(firewall != null ? firewall.delegate : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/**
 * The name of the local host or user-assigned IP interface through which connections are initiated or accepted.
 */
  public String getLocalHost() {
    return engine.getLocalHost();
  }
  public void setLocalHost(String localHost) throws TelteTixException {
    try {
      engine.setLocalHost(localHost);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/**
 * The TCP port in the local host where the component binds.
 */
  public int getLocalPort() {
    return engine.getLocalPort();
  }
  public void setLocalPort(int localPort) throws TelteTixException {
    try {
      engine.setLocalPort(localPort);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/**
 * The address of the remote host.  Domain names are resolved to IP addresses.
 */
  public String getRemoteHost() {
    return ((ConnectionBase) engine).remoteHost;
  }
  public void setRemoteHost(String remoteHost) throws TelteTixException {
    try {
      engine.setRemoteHost(remoteHost);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/**
 * The password of the user on the remote host.
 */
  public String getRemotePassword() {
    return engine.getHostName();
  }
  public void setRemotePassword(String remotePassword) throws TelteTixException {
    try {
      engine.setHostName(remotePassword);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/**
 * The remote exec service port (default is 512).
 */
  public int getRemotePort() {
    return ((ConnectionBase) engine).remotePort;
  }
  public void setRemotePort(int remotePort) throws TelteTixException {
    try {
      engine.setRemotePort(remotePort);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/**
 * The id of the user on the remote host.
 */
  public String getRemoteUser() {
    return engine.getUserName();
  }
  public void setRemoteUser(String remoteUser) throws TelteTixException {
    try {
      engine.setUserName(remoteUser);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/** Returns the standard error output (stderr) from the remote application. */
  public byte[] getStderr() {
    return engine.getStderr();
  }

/** A string of data to be sent to the remote host while connected. */
  public void setStdin(byte[] stdIn) throws TelteTixException {
    try {
      engine.setStdin(stdIn != null ? stdIn.clone() : null);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }

/** Provides the standard output (stdout) from the remote application. */
  public byte[] getStdout() {
    return engine.getStdout();
  }

/** A timeout for the component. */
  public int getTimeout() {
    return engine.timeout;
  }
  public void setTimeout(int timeout) throws TelteTixException {
    try {
      engine.setTimeout(timeout);
    } catch (ControlException ex) {
      throw new TelteTixException(ex);
    }
  }



/**
 * Sets the EOL property from a range of the given array.
 * See also getEOL .
 */
public void setEOL(byte[] eOLBytes, int start, int end) throws TelteTixException {
 try {
 // Only the bytes between start and end are copied and passed on. The caller's array is not kept.
 engine.setEol(StringUtil.copyRange(eOLBytes, start, end));
 } catch (ControlException ex) {
 throw new TelteTixException(ex);
 }
}

/**
 * Sets the EOL property from the bytes of the given string.
 * See also getEOL .
 */
public void setEOL(String eolStr) throws TelteTixException {
 try {
 // getBytes() uses the platform default charset. A null string raises NullPointerException here,
 // not TelteTixException.
 engine.setEol(eolStr.getBytes());
 } catch (ControlException ex) {
 throw new TelteTixException(ex);
 }
}



/**
 * Sets the ErrEOL property from a range of the given array.
 * See also getErrEOL .
 */
public void setErrEOL(byte[] errEOLBytes, int start, int end) throws TelteTixException {
 try {
 engine.setErrEol(StringUtil.copyRange(errEOLBytes, start, end));
 } catch (ControlException ex) {
 throw new TelteTixException(ex);
 }
}

/**
 * Sets the ErrEOL property from the bytes of the given string.
 * See also getErrEOL .
 */
public void setErrEOL(String errorEOLStr) throws TelteTixException {
 try {
 // Same charset and null behaviour as setEOL(String).
 engine.setErrEol(errorEOLStr.getBytes());
 } catch (ControlException ex) {
 throw new TelteTixException(ex);
 }
}



/**
 * Sets the data to send to the remote host from a range of the given array.
 * See also setStdin .
 */
public void setStdin(byte[] stdInBytes, int start, int end) throws TelteTixException {
 try {
 engine.setStdin(StringUtil.copyRange(stdInBytes, start, end));
 } catch (ControlException ex) {
 throw new TelteTixException(ex);
 }
}

/**
 * Sets the data to send to the remote host from the bytes of the given string.
 * See also setStdin .
 */
public void setStdin(String stdInStr) throws TelteTixException {
 try {
 // Same charset and null behaviour as setEOL(String).
 engine.setStdin(stdInStr.getBytes());
 } catch (ControlException ex) {
 throw new TelteTixException(ex);
 }
}



/**
 * The runtime license key for the component.
 */
  public String getRuntimeLicense() {
    // A non-empty stored key wins. Otherwise a fetched key is cached for later calls. Fetch
    // failures are swallowed, and the result is "" rather than null.
    if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) return runtimeLicense;
    try {
      int[] vt = new int[1];
      runtimeLicense = LicenseChecker.fetchLicense(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, vt);
    }
    catch (Exception e) {}
    return (runtimeLicense == null ? "" : runtimeLicense);
  }
  public void setRuntimeLicense(String runtimeLicense) {
    // Null and empty values are ignored, and "-" clears the key. Example: set "abc" stores it; set
    // "" keeps "abc"; set "-" clears it, so the next get fetches again.
    if (runtimeLicense != null && runtimeLicense.length() > 0) this.runtimeLicense = runtimeLicense;
    if ("-".equals(runtimeLicense)) this.runtimeLicense = null;
  }

/** updates the provided configuration key */
public String config(String configSettings)  throws TelteTixException   {
 try {
   // The license is validated once per instance, before the first engine call. If validation
   // throws, the flag stays false and the next call validates again.
   if (!licenseChecked) {
     LicenseChecker.verifyLicense(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, this.runtimeLicense);
     licenseChecked = true;
   }
    // Both validation and engine failures surface as TelteTixException.
    return engine.config(configSettings);
  } catch (ControlException ex) {
    throw new TelteTixException(ex);
  }
}

/** Disconnects from the remote host. */
public void disconnect()  throws TelteTixException   {
 try {
   // Same one-time license check as config.
   if (!licenseChecked) {
     LicenseChecker.verifyLicense(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, this.runtimeLicense);
     licenseChecked = true;
   }
    engine.disconnect();
  } catch (ControlException ex) {
    throw new TelteTixException(ex);
  }
}

/** Processes events from the internal message queue. */
public void doEvents()  throws TelteTixException   {
 try {
   // Same one-time license check as config.
   if (!licenseChecked) {
     LicenseChecker.verifyLicense(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, this.runtimeLicense);
     licenseChecked = true;
   }
    engine.processEvents();
  } catch (ControlException ex) {
    throw new TelteTixException(ex);
  }
}

/** Sends a command to the remote host for execution. */
public void execute(String command)  throws TelteTixException   {
 try {
   // Same one-time license check as config.
   if (!licenseChecked) {
     LicenseChecker.verifyLicense(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, this.runtimeLicense);
     licenseChecked = true;
   }
    engine.execute(command);
  } catch (ControlException ex) {
    throw new TelteTixException(ex);
  }
}

/** Interrupts the current action. */
public void interrupt()  throws TelteTixException   {
 try {
   // Same one-time license check as config.
   if (!licenseChecked) {
     LicenseChecker.verifyLicense(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, this.runtimeLicense);
     licenseChecked = true;
   }
    engine.interrupt();
  } catch (ControlException ex) {
    throw new TelteTixException(ex);
  }
}

/** Sends data to the remote host. */
public void send(byte[] text)  throws TelteTixException   {
 try {
   // Same one-time license check as config.
   if (!licenseChecked) {
     LicenseChecker.verifyLicense(22, rexecClass == null ? (rexecClass = classForName("teltetix.Rexec")) : rexecClass, this.runtimeLicense);
     licenseChecked = true;
   }
    engine.sendData(text);
  } catch (ControlException ex) {
    throw new TelteTixException(ex);
  }
}


  /**
   * These public hooks write and read nothing themselves.
   */
  public void writeObject(java.io.ObjectOutputStream oos) throws java.io.IOException {
    
  }
  
  public void readObject(java.io.ObjectInputStream ois)  throws java.io.IOException, ClassNotFoundException {
  }
  
  // events

/**
 * Fired when the connection with the remote host has been established.
 */
public void fireConnected(int statusCode, String description) {
  // With no listener registered, the event is dropped.
  RexecEventListener listener = eventListener;
  if (listener != null) {
    RexecConnectedEvent e = new RexecConnectedEvent(this);
    e.statusCode = statusCode;
    e.description = description;
    try {
    // Any Throwable from the listener is wrapped with code -1 and a prefixed message. It is then
    // passed to the listener's error handler and to the engine. If error() itself throws, the
    // exception leaves this method and the engine is not told.
    listener.connected(e);
      } catch (Throwable ex) {
        ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());
        RexecErrorEvent err = new RexecErrorEvent(this);
        err.errorCode = cex.errorCode;
        err.description = cex.getMessage();
        listener.error(err);
        engine.reportError(cex);
      }
  }
}


/**
 * Fired to indicate changes in the connection state.
 */
public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
  RexecEventListener listener = eventListener;
  if (listener != null) {
    RexecConnectionStatusEvent e = new RexecConnectionStatusEvent(this);
    e.connectionEvent = connectionEvent;
    e.statusCode = statusCode;
    e.description = description;
    try {
    listener.connectionStatus(e);
      } catch (Throwable ex) {
        ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());
        RexecErrorEvent err = new RexecErrorEvent(this);
        err.errorCode = cex.errorCode;
        err.description = cex.getMessage();
        listener.error(err);
        engine.reportError(cex);
      }
  }
}


/**
 * Fired when a connection with the remote host is closed.
 */
public void fireDisconnected(int statusCode, String description) {
  RexecEventListener listener = eventListener;
  if (listener != null) {
    RexecDisconnectedEvent e = new RexecDisconnectedEvent(this);
    e.statusCode = statusCode;
    e.description = description;
    try {
    listener.disconnected(e);
      } catch (Throwable ex) {
        ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());
        RexecErrorEvent err = new RexecErrorEvent(this);
        err.errorCode = cex.errorCode;
        err.description = cex.getMessage();
        listener.error(err);
        engine.reportError(cex);
      }
  }
}


/**
 * Information about errors.
 */
public void fireError(int errorCode, String description) {
  RexecEventListener listener = eventListener;
  if (listener != null) {
    RexecErrorEvent e = new RexecErrorEvent(this);
    e.errorCode = errorCode;
    e.description = description;
    try {
    // On failure this only reports to the engine. It does not call error() again, since that is
    // the call that failed.
    listener.error(e);
      } catch (Throwable ex) {
        ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());
        engine.reportError(cex);
      }
  }
}


/** Fired with standard error output (stderr) from the remote application. */
public void fireStderr(byte[] allData, boolean hasEOL) {
  RexecEventListener listener = eventListener;
  if (listener != null) {
    RexecStderrEvent e = new RexecStderrEvent(this);
    // The listener receives the engine's array as is, not a copy.
    e.text = allData;
    e.EOL = hasEOL;
    try {
    listener.stderr(e);
      } catch (Throwable ex) {
        ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());
        RexecErrorEvent err = new RexecErrorEvent(this);
        err.errorCode = cex.errorCode;
        err.description = cex.getMessage();
        listener.error(err);
        engine.reportError(cex);
      }
  }
}


/** Fired with standard output (stdout) from the remote application. */
public void fireStdout(byte[] allData, boolean hasEOL) {
  RexecEventListener listener = eventListener;
  if (listener != null) {
    RexecStdoutEvent e = new RexecStdoutEvent(this);
    // The listener receives the engine's array as is, not a copy.
    e.text = allData;
    e.EOL = hasEOL;
    try {
    listener.stdout(e);
      } catch (Throwable ex) {
        ControlException cex = new ControlException(ex, -1, "External application error: " + ex.getMessage());
        RexecErrorEvent err = new RexecErrorEvent(this);
        err.errorCode = cex.errorCode;
        err.description = cex.getMessage();
        listener.error(err);
        engine.reportError(cex);
      }
  }
}

   /**
    * Only one listener is kept, and adding replaces any earlier one. TooManyListenersException is
    * declared but never thrown here.
    */
   public synchronized void addRexecEventListener(RexecEventListener l) throws java.util.TooManyListenersException {
     eventListener = l;
   }
   /**
    * Clears the listener only if it is the one passed.
    */
   public synchronized void removeRexecEventListener(RexecEventListener l) {
     if (eventListener == l)
       eventListener = null;
   }  
   /**
    * Turns the checked exception into an Error, so callers need no try. Note that catch
    * (Exception) blocks, as in getRuntimeLicense, do not catch it.
    */
   public static Class classForName(String s) {
     try {
       return Class.forName(s);
     } catch( ClassNotFoundException ex ) {
       throw new NoClassDefFoundError( ex.getMessage() );
     }
   }

}
