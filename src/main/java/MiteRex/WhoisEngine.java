package MiteRex;

/** 
* The Whois component retrieves information about domain names.
*/
public class WhoisEngine extends SecureChannel {

  // ----- Constants and Fields -----
  
  // Public constants and variables.
  
  public static final int
    ERR_BUSY = 531,
    ERR_NO_REGISTRAR = 125;
	
	/** The registrar server for the domain. */
  public String registrar;
	/** The Whois server to use for the lookup. */
  public String server;
  
  // Private constants and variables.
  
  private int state;
  /**
   * Holds the registrar's reply lines, each ending in CRLF. It is cleared before each query to a
   * registrar.
   */
  private StringBuffer response;
  
  private WhoisListener listener = null;
  private boolean autoConnect = false;
  
  // ----- Base Class Overrides -----
  
  public WhoisEngine(Object listener, Object parent) {
    super(listener, parent);
    if (listener instanceof WhoisListener) {
      this.listener = (WhoisListener) listener;
    }
    state = 0;
    registrar = "";
    // Whois uses TCP port 43. Auto-connect lets connectTo open the connection on demand.
    server = "whois.internic.net";
    response = new StringBuffer();
    try {
      setRemotePort(43);
      setAutoConnect(true);
    } catch (ControlException e) {};
  }
  
  // ----- Public Properties -----
  
  /** Indicates if the component is idle or busy performing an
      action. */
  public boolean isIdle() {
    return (state == 0);
  }
  
  // ----- Public Methods -----

  /** Performs a whois lookup for the given domain name. */
  public void lookup(String domain) throws ControlException {
    // A null domain does nothing. An empty one stops the current action without the busy check.
    if (domain == null) {return;}
    if (domain.length() == 0) {interrupt(); return;}
    // Try to change the component's state.
    synchronized(lock) {
      if (state != 0) {
        throw new ControlException(ERR_BUSY, "Busy performing current action.");
      }
      reset();
      state = 1;
      this.domain = domain;
    }
    try {
      // With no registrar set, the first server is queried with "domain <name>", and reply lines
      // are scanned for "whois server:" (case-insensitive). The text after it, up to the next
      // space or tab, becomes the registrar. For example, "Whois Server: whois.example.com" gives
      // "whois.example.com".
      if (registrar.length() == 0) {
        connectTo(server);
        synchronized(lock) {connect(true, true);}
        sendData(StringUtil.toBytes("domain " + domain + "\r\n"));
        // The loop ends only when a non-empty registrar is found or a call throws.
        while (registrar.length() == 0) {
          waitForResponse();
          int serverInd = responseLine.toLowerCase().indexOf("whois server:");
          if (serverInd != -1) {
            try {
              serverInd += "whois server:".length();
              // Running off the end of the line is caught. endInd then stays at the line length,
              // so the name runs to the end of the line. A label with nothing after it yields ""
              // and the loop goes on.
              while (responseLine.charAt(serverInd) == ' ' || responseLine.charAt(serverInd) == '\t') {serverInd++;}
            } catch (IndexOutOfBoundsException e) {}
            int endInd = 0;
            try {
              endInd = serverInd;
              while (responseLine.charAt(endInd) != ' ' && responseLine.charAt(endInd) != '\t') {endInd++;}
            } catch (IndexOutOfBoundsException e) {}
            registrar = responseLine.substring(serverInd, endInd);
          }
        }
        synchronized(lock) {connect(false, false);}
      }
      response.setLength(0);
      connectTo(registrar);
      complete();
      sendData(StringUtil.toBytes(domain + "\r\n"));
      try {
        while (hasMoreLines()) {
          waitForResponse();
          response.append(responseLine).append("\r\n");
        }
      } catch (ControlException e) {
        // Error 32000 ends the read loop as normal completion. Any other error is rethrown.
        if (e.errorCode != 32000) {throw e;}
      }
    } finally {
      // Try to change the component's state.
      synchronized(lock) {
        // Disconnect errors are ignored so the state always returns to idle.
        try {connect(false, true);}
        catch (ControlException e) {}
        state = 0;
        endAction();
      }
      if (registrar.length() == 0) {
        // This is thrown from finally, so it replaces any exception already propagating.
        throw new ControlException(ERR_NO_REGISTRAR, "Can't find registrar server for domain. Please supply in the Server property.");
      }
    }
  }
  
  /** Gets the domain information returned by the server in response to our query.  */
  public String getResponse() {
    return response.toString();
  }
  
  /** Sets the registrar server to query.  */
  public void setRegistrar(String registrar) throws ControlException {
    // Try to change the component's state.
    synchronized(lock) {
      if (state != 0) {
        throw new ControlException(ERR_BUSY, "Busy performing current action.");
      }
      // Null is stored as "", which makes the next lookup find the registrar through the server
      // again.
      this.registrar = (registrar != null ? registrar : "");
    }
  }
  
  /** Sets the Whois server to use for the lookup.  */
  public void setServer(String server) throws ControlException {
    // Try to change the component's state.
    synchronized(lock) {
      if (state != 0) {
        throw new ControlException(ERR_BUSY, "Busy performing current action.");
      }
      this.server = (server != null ? server : "");
    }
  }
  
  public void setAutoConnect(boolean autoConnect) {
    this.autoConnect = autoConnect;
  }

  /** Points the engine at host; with auto-connect on, it also opens the connection. */
  public void connectTo(String host) throws ControlException {
    setRemoteHost(host);
    if (autoConnect) {
      connect(true, true);
    }
  }

  /** Opens or closes the connection unless it already is so; wait blocks until it is. */
  private void connect(boolean open, boolean wait) throws ControlException {
    int connectionState = ConnectionBase.stateOf(this);
    if (open ? connectionState == 0 : connectionState != 0) {
      changeState(open, wait);
    }
  }

  /** More reply lines may come while connected or while a line is buffered. */
  private boolean hasMoreLines() {
    return isConnected() || buffer.length > 0;
  }

  // ----- Event Firers -----
  
// --------------------
//	TCP Events
// --------------------  
    
  public void notifyConnected(int statusCode, String description) {
    if (listener != null) {listener.fireConnected(statusCode, description);}
  }

  public void notifyConnectionStatus(String connectionEvent, int statusCode, 
      String description, String eventData) {
    if (listener != null) {listener.fireConnectionStatus(connectionEvent, statusCode, description);}
  }

  public void notifyDisconnected(int statusCode, String description) {
    if (listener != null) {listener.fireDisconnected(statusCode, description);}
  }


  public void fireError(int errorCode, String description) {
    if (listener != null) {listener.fireError(errorCode, description);}
  }
  
}
