/*
 * Runs a Telnet session over the inherited connection. The outgoing helpers frame commands, option
 * requests and sub-options with the -1 (IAC) byte. notifyDataIn parses incoming bytes with a state
 * machine whose state, parseState, persists across calls. Plain data collects in buffer4 and is
 * flushed to the listener before each command and at the end of each chunk, while negotiation
 * bytes become command, do, dont, will, wont and sub-option events. Events reach a listener only
 * when it implements TelnetEvents.
 */
package EvnoTo;

/**
 * The TelnetClient component communicates remotely using the Telnet terminal protocol.
 */
public class TelnetClient  extends ProtocolClient {

  public static final int MAX_LINE_LENGTH = 191;

  /**
   * Invalid response error.
   */
  public static final int INVALID_RESPONSE_ERROR = 4001;

  /**
   * Parser state kept between chunks: 1 is data, 2 follows an IAC, 3 is inside a sub-option, 4
   * follows an IAC inside a sub-option, and 5 to 8 wait for the option byte after a do, dont, will
   * or wont byte.
   */
  private int parseState = 1;
  public boolean passThrough = false;
  /**
   * Holds pending plain data, or the sub-option body while in states 3 and 4; both share this one
   * buffer.
   */
  private ByteBuilder buffer4 = new ByteBuilder();

  private TelnetEvents listener = null;

  /**
   * @param listener The listener for events.
   */
  public TelnetClient(Object listener, Object lock) {
    super(listener,lock);

    if (listener instanceof TelnetEvents) {
      this.listener = (TelnetEvents)listener;
    }
    try {
      // The port is 23 by default and 992 when isSSLListener is set; a failure to set it is
      // ignored.
      int defaultPort = 23;
      if (isSSLListener) {
        defaultPort = 992;
      }

     setRemotePort(defaultPort);
    }
    catch (TelteTixException e) {}
    state2 = 23;
  }


   
  public void toSocksAddress(String host) throws TelteTixException {
    setRemoteHost(host);
    open(true);
  }


  public void reset() {
    super.reset();
    popMasterThread();
  }
  /**
   * A wait mode of 0 is replaced by 1; any other value is used unchanged.
   */
  public void updateWaitMode() {
    effectiveWaitMode = waitMode;
    if (effectiveWaitMode == 0) {
      effectiveWaitMode = 1;
    }
  }


  
  public void sendBytes(byte[] data, int off, int len) throws TelteTixException {
    sendDataRange(data, off, len);
  }


  // Sends IAC followed by a command byte and an option byte.
  public void handleSocks5Address(byte cmd, byte op) throws TelteTixException {
    sendData(new byte[] {-1, cmd, op});
  }


  
  public void writeBytes(byte[] data) throws TelteTixException {
    sendBytes(data, 0, data.length);
  }


   
  /**
   * Sends a two-byte command: IAC, then the command byte.
   */
  public void sendCommand(int command) throws TelteTixException {
    sendData(new byte[] {-1, (byte)command });
  }


   
  /**
   * The bytes -3, -2, -5 and -4 sent by sendDo, sendDont, sendWill and sendWont are the ones
   * notifyDataIn maps to states 5, 6, 7 and 8.
   */
  public void sendDo(int option) throws TelteTixException {
    handleSocks5Address((byte)-3, (byte)option);
  }


   
  public void sendDont(int option) throws TelteTixException {
    handleSocks5Address((byte)-2, (byte)option);
  }


   
  public void sendWill(int option) throws TelteTixException {
    handleSocks5Address((byte)-5, (byte)option);
  }


   
  public void sendWont(int option) throws TelteTixException {
    handleSocks5Address((byte)-4, (byte)option);
  }


   
  public void sendSubOption(byte[] data) throws TelteTixException {
    sendSubOptionRange(data, 0, data.length);
  }


   
  /**
   * Frames the data between IAC -6 and IAC -16, the pair that notifyDataIn treats as sub-option
   * start and end.
   */
  public void sendSubOptionRange(byte[] data, int off, int len) throws TelteTixException {
    sendData(new byte[] {-1, -6 }); 
    sendDataRange(data, off, len);
    sendData(new byte[] {-1, -16 }); 
  }

 
  /**
   * Sends the buffered data to the listener as one fireDataIn and empties the buffer; an empty
   * buffer sends nothing.
   */
  private void ensureSSLProvider() {
    if (buffer4.length > 0) {
      notifyDataIn(buffer4.toByteArray());
      buffer4.reset();
    }
  }


  /**
   * For example, the bytes 'a', -1, -3, 24 buffer 'a', flush it when -3 arrives, and then fire
   * fireDoDo(24). A doubled -1 stands for one literal -1 byte, both in data and in sub-options.
   */
  public void notifyDataIn(byte[] data, boolean direction) {
    for (int i = 0; i < data.length; i++) {
      // In pass-through mode the rest of the chunk is delivered raw, with no IAC handling.
      if (passThrough) {
        buffer4.append(data, i, data.length-i);
        ensureSSLProvider();
        return;
      }

      byte curByte = data[i];


      switch (parseState) {
      case 1:
        if (curByte == -1) {
          parseState = 2;
        }
        else {
          buffer4.append(curByte);
        }
        break;
      case 2:
        if (curByte == -1) {
          buffer4.append((byte)-1);
          parseState = 1;
        }
        else {
          // flush pending data before handling the command
          ensureSSLProvider();

          if (curByte == -3) {
            parseState = 5;
          }
          else if (curByte == -2) {
            parseState = 6;
          }
          else if (curByte == -5) {
            parseState = 7;
          }
          else if (curByte == -4) {
            parseState = 8;
          }
          else if (curByte == -6) {
            parseState = 3;
          }
          else {
            // Any other byte after an IAC is reported as a single command.
            notifyCommand(curByte);
            parseState = 1;
          }
        }
        break;
      case 3:
        if (curByte == -1) {
          parseState = 4;
        }
        else {
          buffer4.append(curByte);
        }
        break;
      case 4:
        if (curByte == -1) {
          buffer4.append((byte)-1);
          parseState = 3;
        }
        else if (curByte == -16) {
          // An empty sub-option, IAC -6 directly followed by IAC -16, fires no event.
          if (buffer4.length > 0) {
            notifySubOption(buffer4.toByteArray());
            buffer4.reset();
          }
          parseState = 1;
        }
        else {
          // Any byte other than -1 or -16 after an IAC inside a sub-option stops parsing of this
          // chunk with INVALID_RESPONSE_ERROR.
          fail(new TelteTixException(INVALID_RESPONSE_ERROR, "Invalid server response."));
          return;
        }
        break;
      case 5:
        notifyDoDo(curByte);
        parseState = 1;
        break;
      case 6:
        notifyDont(curByte);
        parseState = 1;
        break;
      case 7:
        notifyWill(curByte);
        parseState = 1;
        break;
      case 8:
        notifyWont(curByte);
        parseState = 1;
        break;
      }


    }
      // a sub-option not yet ended stays buffered until its IAC SE arrives
      if (parseState != 3 && parseState != 4) {
        ensureSSLProvider();
      }
  }

    /**
     * The notify methods drop events when no TelnetEvents listener was given.
     */
    public void notifyCommand(int command) {
    	  if (listener != null) {
      	listener.fireCommand(command);
      }
    }

    public void notifyConnected(int statusCode, String description) {
    	  if (listener != null) {
      	listener.fireConnected(statusCode, description);
      }
    }

    public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String eventData) {
    	  if (listener != null) {
      	listener.fireConnectionStatus(connectionEvent, statusCode, description);
      }
    }

    public void notifyDisconnected(int statusCode, String description) {
    	  if (listener != null) {
      	listener.fireDisconnected(statusCode, description);
      }
    }

    public void notifyDataIn(byte[] text) {
    	  if (listener != null) {
      	listener.fireDataIn(text);
      }
    }

    public void notifyDoDo(int option) {
    	  if (listener != null) {
      	listener.fireDoDo(option);
      }
    }

    public void notifyDont(int option) {
    	  if (listener != null) {
      	listener.fireDont(option);
      }
    }

  public void writeIndented(int errorCode, String description) {
    if (listener != null) {
      listener.fireError(errorCode, description);
    }
  }

    public void notifyReadyToSend() {
     	// The superclass handler runs before the listener is told.
     	super.notifyReadyToSend();

    	  if (listener != null) {
      	listener.fireReadyToSend();
      }
    }

    public void notifySubOption(byte[] text) {
    	  if (listener != null) {
      	listener.fireSubOption(text);
      }
    }

    public void notifyWill(int option) {
    	  if (listener != null) {
      	listener.fireWill(option);
      }
    }

    public void notifyWont(int option) {
    	  if (listener != null) {
      	listener.fireWont(option);
      }
    }
}
