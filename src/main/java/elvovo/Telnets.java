package elvovo;

import EvnoTo.ByteConstants;
import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.TelteTixException;
import EvnoTo.SSLFirewallControl;
import EvnoTo.SimpleTelnetClient;
import EvnoTo.RecordingSession;
import EvnoTo.StoredCertificate;
import EvnoTo.StringUtil;
import EvnoTo.TelnetListener;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * A class for interacting with Telnet servers.
 *
**/
public class Telnets implements TelnetListener, Serializable {

	private transient String pendingText = null;

  /********************************************************************************
   * Start Mode Constants
   ********************************************************************************/

	public static final int sslAutomatic = 0;

	public static final int sslImplicit = 1;

	public static final int sslExplicit = 2;

	public static final int sslNone = 3;


	private transient SimpleTelnetClient telnetCore = null;
  /**
   * Holds one listener at most. It is transient, so a deserialized instance starts with none.
   */
  private transient TelnetsEventListener eventListener = null;
  private String runtimeLicense = null;
  /**
   * Becomes true only after verifyLicense returns without throwing.
   */
  private boolean licenseChecked = false;

  /**
   * Cache filled lazily by the license and about calls. It is unsynchronized, so two threads may
   * both resolve it, each to the same class name.
   */
  public static Class telnetsClass;


  /**
   * Returns the about text.
   */
  public String getAbout() {
  	return AboutPropertyEditor.getAboutText();
  }

  public void setAbout(String value) { }

  /**
   * Each default is applied while singleLineMode is true. It is set back to false after the block
   * even if a setter threw, because the catch is empty and the remaining defaults are then
   * skipped.
   */
  public Telnets() {
    try{
      telnetCore = new SimpleTelnetClient(this, this);
			((ByteConstants) telnetCore).singleLineMode = true;
			telnetCore.setGuiAvailable(Beans.isGuiAvailable());
	    telnetCore.setSocketFlag(false);
	    telnetCore.setReuseAddress(true);
	    telnetCore.setLocalPort(0);
			telnetCore.setRemoteHost("");
			// 0 matches sslAutomatic.
			telnetCore.setSSLStartMode(0);
			telnetCore.setTimeoutSetting(0);
			telnetCore.passThrough = false;
    }catch(TelteTixException ex){ }

		((ByteConstants) telnetCore).singleLineMode = false;
  }

	public boolean isAcceptData() {
		return ((SSLFirewallControl) telnetCore).autoRead;
	}

	public void setAcceptData(boolean value) throws ElvoVoException {
		try {
  		telnetCore.setAutoRead(value);
		} catch (TelteTixException ex) {
			// Every core failure is rethrown wrapped in the public exception type. The setters
			// below do the same.
			throw new ElvoVoException(ex);
		}
	}

	public int getBytesSent() {
		return telnetCore.getBytesAvailable();
	}

	/**
	 * Sends the Telnet command with the given code.
	 */
	public void setCommand(int value) throws ElvoVoException {
		try {
  		telnetCore.sendCommand(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Whether the connection exists.
	 *
	 * Setting this property opens or closes the connection.
	 */
	public boolean isConnected() {
		return telnetCore.isConnected2();
	}

	public void setConnected(boolean value) throws ElvoVoException {
		try {
  		telnetCore.open(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Data to be sent to the server.
	 */
	public void setDataToSend(byte[] value) throws ElvoVoException {
		try {
		// The core gets a copy, so changing the caller's array after this call does not affect
		// what is sent. A null array is passed through as null.
		telnetCore.sendData(value != null ? value.clone() : null);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends DONT for the given option code.
	 */
	public void setDontOption(int value) throws ElvoVoException {
		try {
			telnetCore.sendDont(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends DO for the given option code.
	 */
	public void setDoOption(int value) throws ElvoVoException {
		try {
			telnetCore.sendDo(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends the given sub-option data.
	 */
	public void setDoSubOption(byte[] value) throws ElvoVoException {
		try {
			// Copied for the same reason as in setDataToSend. A null array is passed on unchanged.
			telnetCore.sendSubOption(value != null ? value.clone() : null);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The firewall settings.
	 */
	public Firewall getFirewall() {
		FirewallSettings r = ((SSLFirewallControl) telnetCore).firewall;
		// A new wrapper is built on every call, so two calls return distinct objects. The result
		// is null when the core holds no settings.
		return r != null ? new Firewall(r) : null;
	}

	public void setFirewall(Firewall value) throws ElvoVoException {
		try {
  		// Only the wrapped delegate reaches the core. Null clears the setting.
  		telnetCore.setFirewall(value != null ? value.delegate : null);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Whether the connection is kept alive.
	 */
	public boolean isKeepAlive() {
		return telnetCore.isReadyToClose();
	}

	public void setKeepAlive(boolean value) throws ElvoVoException {
		try {
  		telnetCore.setSocketFlag(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Whether the socket lingers on close.
	 */
	public boolean isLinger() {
		return telnetCore.isSocketOpen();
	}

	public void setLinger(boolean value) throws ElvoVoException {
		try {
  		telnetCore.setReuseAddress(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The local host or interface through which the connection is established.
	 */
	public String getLocalHost() {
		return telnetCore.getLocalHost();
	}

	public void setLocalHost(String value) throws ElvoVoException {
		try {
  		telnetCore.setLocalHost(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The local port of the connection.
	 */
	public int getLocalPort() {
		return telnetCore.getLocalPort();
	}

	public void setLocalPort(int value) throws ElvoVoException {
		try {
  		telnetCore.setLocalPort(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The name or address of the server to connect to.
	 */
	public String getRemoteHost() {
		return ((SSLFirewallControl) telnetCore).remoteHost;
	}

	public void setRemoteHost(String value) throws ElvoVoException {
		try {
  		telnetCore.setRemoteHost(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The port of the server to connect to.
	 */
	public int getRemotePort() {
		return ((SSLFirewallControl) telnetCore).remotePort;
	}

	public void setRemotePort(int value) throws ElvoVoException {
		try {
  		telnetCore.setRemotePort(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The server certificate to accept.
	 */
	public Certificate getSSLAcceptServerCert() {
		StoredCertificate r = ((SSLFirewallControl) telnetCore).clientCertificate;
		// A new wrapper is built on each call. The result is null when no certificate is set.
		return r != null ? new Certificate(r) : null;
	}

	public void setSSLAcceptServerCert(Certificate value) throws ElvoVoException {
		try {
			((SSLFirewallControl) telnetCore).clientCertificate = value != null ? value.core : null;
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The certificate to be used during SSL negotiation.
	 */
	public Certificate getSSLCert() {
		StoredCertificate r = telnetCore.getProgressListener();
		// A new wrapper is built on each call. The result is null when none is set.
		return r != null ? new Certificate(r) : null;
	}

	public void setSSLCert(Certificate value) throws ElvoVoException {
		try {
			telnetCore.setProgressListener(value != null ? value.core : null);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The server certificate of the connection.
	 */
	public Certificate getSSLServerCert() {
		StoredCertificate r = telnetCore.getProviderCert();
		// The result is null while the core holds no server certificate.
		return r != null ? new Certificate(r) : null;
	}

	/**
	 * How SSL is started; one of the ssl* constants.
	 */
	public int getSSLStartMode() {
		return ((SSLFirewallControl) telnetCore).waitMode;
	}

	public void setSSLStartMode(int value) throws ElvoVoException {
		try {
  		telnetCore.setSSLStartMode(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * The timeout of the component.
	 */
	public int getTimeout() {
		return ((RecordingSession) telnetCore).timeout;
	}

	public void setTimeout(int value) throws ElvoVoException {
		try {
  		telnetCore.setTimeoutSetting(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Whether transparent mode is on.
	 */
	public boolean isTransparent() {
		return telnetCore.passThrough;
	}

	public void setTransparent(boolean value) throws ElvoVoException {
		try {
  		telnetCore.passThrough = value;
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends the given data as urgent data.
	 */
	public void setUrgentData(byte[] value) throws ElvoVoException {
		try {
			// Copied like the other byte setters. A null array is passed on unchanged.
			telnetCore.writeBytes(value != null ? value.clone() : null);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends WILL for the given option code.
	 */
	public void setWillOption(int value) throws ElvoVoException {
		try {
			telnetCore.sendWill(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends WONT for the given option code.
	 */
	public void setWontOption(int value) throws ElvoVoException {
		try {
			telnetCore.sendWont(value);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Data to be sent to the server, taken from a part of the array.
	 */
	public void setDataToSend(byte[] text, int textB, int textLen) throws ElvoVoException {
		try {
			// Only the range given by textB and textLen is passed on, not the whole array.
			telnetCore.sendData(StringUtil.sliceBytes(text, textB, textLen));
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Data to be sent to the server, given as a string.
	 */
	public void setDataToSend(String text) throws ElvoVoException {
		try {
			// getBytes() uses the platform default charset, so non-ASCII text can encode
			// differently between systems. A null text throws NullPointerException, which is not
			// wrapped.
			telnetCore.sendData(text.getBytes());
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends sub-option data taken from a part of the array.
	 */
	public void setDoSubOption(byte[] text, int textB, int textLen) throws ElvoVoException {
		try {
			telnetCore.sendSubOption(StringUtil.sliceBytes(text, textB, textLen));
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends sub-option data given as a string.
	 */
	public void setDoSubOption(String text) throws ElvoVoException {
		try {
			// Same default-charset encoding and null behaviour as setDataToSend(String).
			telnetCore.sendSubOption(text.getBytes());
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends urgent data taken from a part of the array.
	 */
	public void setUrgentData(byte[] text, int textB, int textLen) throws ElvoVoException {
		try {
			telnetCore.writeBytes(StringUtil.sliceBytes(text, textB, textLen));
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends urgent data given as a string.
	 */
	public void setUrgentData(String text) throws ElvoVoException {
		try {
			// Same default-charset encoding and null behaviour as setDataToSend(String).
			telnetCore.writeBytes(text.getBytes());
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * A stored non-empty key is returned as is. Otherwise a read is tried, and any exception is
	 * ignored. The result is never null; it is "" when nothing was found.
	 */
	public String getRuntimeLicense() {
		if (this.runtimeLicense != null && this.runtimeLicense.length() > 0)
			return this.runtimeLicense;
		try {
			this.runtimeLicense = Dispatcher.readLicense(19, (telnetsClass == null ? (telnetsClass = classForName("elvovo.Telnets")) : telnetsClass), new int[1]);
		} catch (Exception e) {
		}
		return this.runtimeLicense == null ? "" : this.runtimeLicense;
	}

	/**
	 * A null or empty key leaves the stored key unchanged. "-" first becomes the key and is then
	 * cleared to null, so the next getRuntimeLicense reads it again.
	 */
	public void setRuntimeLicense(String key) {
		if (key != null && key.length() > 0)
			this.runtimeLicense = key;
		if ("-".equals(key))
			this.runtimeLicense = null;
	}

	public String config(String configurationString) throws ElvoVoException {
		try {
		  // The license is verified only once per instance. If verification throws, the flag stays
		  // false and the next call checks again. A key set after a successful check is never
		  // verified.
		  if (!licenseChecked) {
		  	Dispatcher.verifyLicense(19, (telnetsClass == null ? (telnetsClass = classForName("elvovo.Telnets")) : telnetsClass), runtimeLicense);
		  	licenseChecked = true;
		  }
			// The core's reply is returned unchanged.
			String returnValue = telnetCore.applyConfig(configurationString);
			return returnValue;
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Connects to the given host.
	 */
	public void connect(String host) throws ElvoVoException {
		try {
		  if (!licenseChecked) {
		  	// Same one-time license check as config.
		  	Dispatcher.verifyLicense(19, (telnetsClass == null ? (telnetsClass = classForName("elvovo.Telnets")) : telnetsClass), runtimeLicense);
		  	licenseChecked = true;
		  }
			telnetCore.toSocksAddress(host);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Disconnects from the server.
	 */
	public void disconnect() throws ElvoVoException {
		try {
		  if (!licenseChecked) {
		  	// Same one-time license check as config.
		  	Dispatcher.verifyLicense(19, (telnetsClass == null ? (telnetsClass = classForName("elvovo.Telnets")) : telnetsClass), runtimeLicense);
		  	licenseChecked = true;
		  }
			telnetCore.disconnect();
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Processes pending events.
	 */
	public void doEvents() throws ElvoVoException {
		try {
		  if (!licenseChecked) {
		  	// Same one-time license check as config.
		  	Dispatcher.verifyLicense(19, (telnetsClass == null ? (telnetsClass = classForName("elvovo.Telnets")) : telnetsClass), runtimeLicense);
		  	licenseChecked = true;
		  }
			telnetCore.waitShort();
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Sends data to the server.
	 */
	public void send(byte[] text) throws ElvoVoException {
		try {
		  if (!licenseChecked) {
		  	// Same one-time license check as config.
		  	Dispatcher.verifyLicense(19, (telnetsClass == null ? (telnetsClass = classForName("elvovo.Telnets")) : telnetsClass), runtimeLicense);
		  	licenseChecked = true;
		  }
			// Unlike setDataToSend, the array is not copied before it is handed to the core.
			telnetCore.sendBytes(text);
		} catch (TelteTixException ex) {
			throw new ElvoVoException(ex);
		}
	}

	/**
	 * Does nothing; no state is written.
	 */
	public void writeObject(ObjectOutputStream oos) throws IOException {
	}

	/**
	 * Does nothing; no state is read.
	 */
	public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
	}


  /**
   * Fires the Command event.
   *
   * @param commandCode The code of the reported command.
   */
  public void fireCommand(int commandCode) {
    // With no listener the event is dropped. Any Throwable from the handler becomes an
    // TelteTixException with code -1, which goes to the listener's error handler and then to the
    // core. The same pattern applies to every fire method below.
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsCommandEvent e = new TelnetsCommandEvent(this);
    
    e.commandCode = commandCode;
    try {
      listener.command(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      // If error() itself throws here, that exception is not caught and leaves this method, and
      // reportError is not reached.
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    }
  }

  /**
   * Fires the Connected event.
   *
   * @param statusCode The status code of the connection.
   * @param description The description of the status.
   */
  public void fireConnected(int statusCode, String description) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsConnectedEvent e = new TelnetsConnectedEvent(this);
    
    e.statusCode = statusCode;
    e.description = description;
    try {
      listener.connected(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    } 
  }

  /**
   * Fires the ConnectionStatus event.
   *
   * @param connectionEvent Text indicating the connection event.
   * @param statusCode Numeric code of the connection event.
   * @param description Text describing the connection event.
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsConnectionStatusEvent e = new TelnetsConnectionStatusEvent(this);
    
    e.connectionEvent = connectionEvent;
    e.statusCode = statusCode;
    e.description = description;
    try {
      listener.connectionStatus(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    } 
  }

  /**
   * Fires the DataIn event.
   *
   * @param text The data received from the server.
   */
  public void fireDataIn(byte[] text) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsDataInEvent e = new TelnetsDataInEvent(this);
    
    e.text = text;
    try {
      listener.dataIn(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    } 
  }

  /**
   * Fires the Disconnected event.
   *
   * @param statusCode The status code of the disconnection.
   * @param description A text description of the disconnection.
   */
  public void fireDisconnected(int statusCode, String description) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsDisconnectedEvent e = new TelnetsDisconnectedEvent(this);
    
    e.statusCode = statusCode;
    e.description = description;
    try {
      listener.disconnected(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    } 
  }

  /**
   * Fires the DoDo event for a DO received from the server.
   *
   * @param optionCode The option code.
   */
  public void fireDoDo(int optionCode) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsDoDoEvent e = new TelnetsDoDoEvent(this);
    
    e.optionCode = optionCode;
    try {
      listener.doDo(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    }
  }

  /**
   * Fires the Dont event for a DONT received from the server.
   *
   * @param optionCode The option code.
   */
  public void fireDont(int optionCode) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsDontEvent e = new TelnetsDontEvent(this);
    
    e.optionCode = optionCode;
    try {
      listener.dont(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    }
  }

  /**
   * Fires the Error event.
   *
   * @param errorCode The error code.
   * @param description A text description of the error.
   */
  public void fireError(int errorCode, String description) {
    // Failures are not routed back through error(), so a throwing error handler cannot recurse
    // into itself. They go only to the core.
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsErrorEvent e = new TelnetsErrorEvent(this);
    
    e.errorCode = errorCode;
    e.description = description;
    try {
      listener.error(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      telnetCore.reportError((Exception)ie);
    }
  }

  /**
   * Fires the ReadyToSend event.
   */
  public void fireReadyToSend() {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsReadyToSendEvent e = new TelnetsReadyToSendEvent(this);
    
    try {
      listener.readyToSend(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    }
  }

  /**
   * Fires the SSLServerAuthentication event.
   *
   * The listener's choice in the event's accept field is written back to accept[0].
   *
   * @param certEncoded The certificate provided by the server.
   * @param certSubject The subject of the certificate.
   * @param certIssuer The issuer of the certificate.
   * @param status The status of the certificate check.
   * @param accept Whether to accept the certificate.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {
    // accept must hold at least one element. Its value seeds the event, and the listener's choice
    // is copied back after the handler runs.
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsSSLServerAuthenticationEvent e = new TelnetsSSLServerAuthenticationEvent(this);
    
    e.certEncoded = certEncoded;
    e.certSubject = certSubject;
    e.certIssuer = certIssuer;
    e.status = status;
    e.accept = accept[0];
    try {
      listener.SSLServerAuthentication(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    } 
    // This runs even when the handler threw, so any change it made to e.accept before failing is
    // kept.
    accept[0] = e.accept;
  }

  /**
   * Fires the SSLStatus event.
   *
   * @param message The status message.
   */
  public void fireSSLStatus(String message) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsSSLStatusEvent e = new TelnetsSSLStatusEvent(this);
    
    e.message = message;
    try {
      listener.SSLStatus(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    } 
  }

  /**
   * Fires the SubOption event.
   *
   * @param subOption The sub-option data sent from the server.
   */
  public void fireSubOption(byte[] subOption) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsSubOptionEvent e = new TelnetsSubOptionEvent(this);
    
    e.subOption = subOption;
    try {
      listener.subOption(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    }
  }

  /**
   * Fires the Will event for a WILL received from the server.
   *
   * @param optionCode The option code.
   */
  public void fireWill(int optionCode) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsWillEvent e = new TelnetsWillEvent(this);
    
    e.optionCode = optionCode;
    try {
      listener.will(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    }
  }

  /**
   * Fires the Wont event for a WONT received from the server.
   *
   * @param optionCode The option code.
   */
  public void fireWont(int optionCode) {
    TelnetsEventListener listener = eventListener;
    if (listener == null) return;
    TelnetsWontEvent e = new TelnetsWontEvent(this);
    
    e.optionCode = optionCode;
    try {
      listener.wont(e);
    } catch (Throwable ex) {
      TelteTixException ie = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
      TelnetsErrorEvent err = new TelnetsErrorEvent(this);
      err.errorCode = ie.errorCode;
      err.description = ie.getMessage();
      listener.error(err);
      telnetCore.reportError((Exception)ie);
    }
  }

  /**
   * Sets the given TelnetsEventListener, replacing any previous one.
   * @param TelnetsEventListener the TelnetsEventListener to set.
   */
  public synchronized void addTelnetsEventListener(TelnetsEventListener TelnetsEventListener) throws TooManyListenersException {
    // The previous listener is replaced rather than added to. This method never throws
    // TooManyListenersException.
    eventListener = TelnetsEventListener;
  }

  /**
   * Removes the current TelnetsEventListener.
   * @param TelnetsEventListener removed only if it is the current listener.
   */
  public synchronized void removeTelnetsEventListener(TelnetsEventListener TelnetsEventListener) {
    if (eventListener == TelnetsEventListener)
      eventListener = null;
  }

  public static Class classForName(String cl) {
    try {
      return Class.forName(cl);
    } catch (ClassNotFoundException e) {
      // The checked exception is turned into an Error, so callers need no catch. A missing class
      // fails hard instead of yielding null.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
