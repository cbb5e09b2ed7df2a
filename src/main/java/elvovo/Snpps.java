package elvovo;

import EvnoTo.ByteConstants;
import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.TelteTixException;
import EvnoTo.SnppListener;
import EvnoTo.SnppPagerSession;
import EvnoTo.SSLFirewallControl;
import EvnoTo.StoredCertificate;
import EvnoTo.RecordingSession;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
* The Snpps component allows you to send messages to pagers through an SNPP server/gateway.
*/

public class Snpps implements SnppListener, Serializable {

  private transient String cachedValue = null;

  /**
   * Values for setSSLStartMode; the constructor starts with 0, sslAutomatic.
   */
  public static final int sslAutomatic = 0;
  public static final int sslImplicit = 1;
  public static final int sslExplicit = 2;
  public static final int sslNone = 3;

  /**
   * An interface to the high-level IP methods of this class.
   */
  private transient SnppPagerSession engine = null;
  /**
   * Holds a single listener. It is transient, so Java serialization does not carry it.
   */
  private transient SnppsEventListener eventListener = null;

  /**
   * Constructor for the component.
   */
  public Snpps() {
  // The catch swallows an TelteTixException from any default setter. The remaining defaults are
  // then skipped, but initializing is still lowered afterwards.
  try {
  engine = new SnppPagerSession(this, this);
  ((ByteConstants) engine).initializing = true;

  // Lets the engine know whether java.beans.Beans reports a GUI.
  engine.setGuiAvailable(Beans.isGuiAvailable());

  engine.setCallerId("");

  engine.setMessage("");

  engine.setPagerId("");

  engine.setServerName("");

  engine.setSSLStartMode(0);

  // Default timeout is 60. getTimeout reads it back from the engine's timeoutSetting field, not
  // through a getter.
  engine.setTimeout(60);
  }
  catch(TelteTixException e) {
  }
  ((ByteConstants) engine).initializing = false;
  }

  /**
   * Reports the version of the component.
   */
  public String getAbout() {
  return AboutPropertyEditor.getAboutText();
  }

  /**
   * Does nothing; the About text always comes from AboutPropertyEditor.
   */
  public void setAbout(String newAbout) {
  }


  // Properties.
  /**
   * The callerID number to appear on the pager.
   */
  public String getCallerId() {
    // Reads go straight to the engine field, but writes go through the engine's setter. Every
    // setter in this class rewraps the engine's TelteTixException as ElvoVoException.
    return engine.callerId;
  }

  public void setCallerId(String tmpCallerId) throws ElvoVoException {
    try {
      engine.setCallerId(tmpCallerId);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Sends an additional command directly to the server.
   */
  public void setCommand(String tmpCommand) throws ElvoVoException {
    try {
      engine.setCommand(tmpCommand);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Shows whether the component is connected.
   */
  public boolean isConnected() {
    return engine.isConnected();
  }

  public void setConnected(boolean tmpConnected) throws ElvoVoException {
    try {
      engine.setConnected(tmpConnected);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * A set of properties related to firewall access.
   */
  public Firewall getFirewall() {
    FirewallSettings retval = ((SSLFirewallControl) engine).firewall;
    // Returns a new Firewall wrapper on each call, so two calls never return the same object.
    // Returns null when the engine holds no settings.
    return retval != null ? new Firewall(retval) : null;
  }

  public void setFirewall(Firewall newFirewall) throws ElvoVoException {
    try {
      // Passing null hands null to the engine instead of a delegate.
      engine.setFirewall(newFirewall != null ? newFirewall.delegate  : null);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  public boolean isIdle() {
    return engine.isIdle();
  }

  /**
   * The last reply from the server.
   */
  public String getLastReply() {
    return engine.getLastReply();
  }

  /**
   * The name of the local host or user-assigned IP interface through which connections are initiated or accepted.
   */
  public String getLocalHost() {
    return engine.getLocalHost();
  }

  public void setLocalHost(String newLocalHost) throws ElvoVoException {
    try {
      engine.setLocalHost(newLocalHost);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * An optional message to send to the pager.
   */
  public String getMessage() {
    return engine.message;
  }

  public void setMessage(String newMessage) throws ElvoVoException {
    try {
      engine.setMessage(newMessage);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The phone number of the pager to be paged.
   */
  public String getPagerId() {
    return engine.pagerId;
  }

  public void setPagerId(String newPagerId) throws ElvoVoException {
    try {
      engine.setPagerId(newPagerId);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The name of the server where the pager is connected.
   */
  public String getServerName() {
    return engine.getServerName();
  }

  public void setServerName(String newServerName) throws ElvoVoException {
    try {
      engine.setServerName(newServerName);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The port of the server where the pager is connected.
   */
  public int getServerPort() {
    return engine.getServerPort();
  }

  public void setServerPort(int newServerPort) throws ElvoVoException {
    try {
      engine.setServerPort(newServerPort);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * Instructs the component to unconditionally accept the server certificate that matches the supplied certificate.
   */
  public Certificate getSSLAcceptServerCert() {
    StoredCertificate retval = ((SSLFirewallControl) engine).clientCertificate;
    return retval != null ? new Certificate(retval) : null;
  }

  public void setSSLAcceptServerCert(Certificate newSSLAcceptServerCert) throws ElvoVoException {
    try {
      ((SSLFirewallControl) engine).clientCertificate = newSSLAcceptServerCert != null ? newSSLAcceptServerCert.core  : null;
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The certificate to be used during SSL negotiation.
   */
  public Certificate getSSLCert() {
    // Each call wraps the engine's certificate in a new Certificate. It yields null when the
    // engine has none.
    StoredCertificate retval = engine.getSSLCert();
    return retval != null ? new Certificate(retval) : null;
  }

  public void setSSLCert(Certificate newSSLCert) throws ElvoVoException {
    try {
      engine.setSSLCert(newSSLCert != null ? newSSLCert.core  : null);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * The server certificate for the last established connection.
   */
  public Certificate getSSLServerCert() {
    StoredCertificate retval = engine.getSSLServerCert();
    return retval != null ? new Certificate(retval) : null;
  }


  /**
   * Determines how the component starts the SSL negotiation.
   */
  public int getSSLStartMode() {
    return ((SSLFirewallControl) engine).waitMode;
  }

  public void setSSLStartMode(int newSSLStartMode) throws ElvoVoException {
    try {
      engine.setSSLStartMode(newSSLStartMode);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  /**
   * A timeout for the component.
   */
  public int getTimeout() {
    return ((RecordingSession) engine).timeoutSetting;
  }

  public void setTimeout(int newTimeout) throws ElvoVoException {
    try {
      engine.setTimeout(newTimeout);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  public static Class snppsClass = null;
  private String runtimeLicense = null;

  public String getRuntimeLicense() {
  // A license given through setRuntimeLicense wins. Otherwise the license is read from Dispatcher
  // and cached. If that read throws or yields an empty string, the method returns "" and tries
  // again on the next call.
  if (null != runtimeLicense && runtimeLicense.length() > 0) {return runtimeLicense;}
  try {
  runtimeLicense = Dispatcher.readLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, new int[1]);
  } catch (Exception e) {
  }
  return runtimeLicense == null ? "" : runtimeLicense;
  }

  public void setRuntimeLicense(String newRuntimeLicense) {
  // Null or empty input leaves the current license in place. Only "-" clears it: the first line
  // briefly stores "-", and the second line resets the field to null.
  if (null != newRuntimeLicense && newRuntimeLicense.length() > 0) {runtimeLicense = newRuntimeLicense;}
  if ("-".equals(newRuntimeLicense)) {runtimeLicense = null;}
  }

  /**
   * Set only after a license check passes. A failed check throws before the flag is set, so the
   * next method call checks again.
   */
  private boolean runtimeLicenseChecked = false;


  // Methods.
  /**
   * Gets or sets the value of the specified configuration setting.
   */
  public String config(String configurationString) throws ElvoVoException { 
    try {
      // Every method below repeats this check before touching the engine. The check passes the
      // runtimeLicense field as it stands, so a license never set or fetched through
      // getRuntimeLicense is checked as null. NoClassDefFoundError from classForName is an Error
      // and escapes unwrapped.
      if (!runtimeLicenseChecked) {
        Dispatcher.checkLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      return engine.config( configurationString);
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Connects to the SNPP server service.
   */
  public void connect() throws ElvoVoException { 
    try {
      if (!runtimeLicenseChecked) {
        Dispatcher.checkLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.connect();    
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Disconnects from the server.
   */
  public void disconnect() throws ElvoVoException { 
    try {
      if (!runtimeLicenseChecked) {
        Dispatcher.checkLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.disconnect();    
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Processes events from the internet.
   */
  public void doEvents() throws ElvoVoException { 
    try {
      if (!runtimeLicenseChecked) {
        Dispatcher.checkLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.doEvents();    
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Interrupt the current method.
   */
  public void interrupt() throws ElvoVoException { 
    try {
      if (!runtimeLicenseChecked) {
        Dispatcher.checkLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.interrupt();    
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Resets the component's settings to their default values.
   */
  public void reset() throws ElvoVoException { 
    try {
      if (!runtimeLicenseChecked) {
        Dispatcher.checkLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.reset();    
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }

  /**
   * Sends a message to a pager through the SNPP server.
   */
  public void send() throws ElvoVoException { 
    try {
      if (!runtimeLicenseChecked) {
        Dispatcher.checkLicense(32, snppsClass == null ? (snppsClass = classForName("elvovo.Snpps")) : snppsClass, runtimeLicense);
        runtimeLicenseChecked = true;
      }
      engine.send();    
    } catch (TelteTixException e) {
      throw new ElvoVoException(e);
    }
  }


  public void writeObject(ObjectOutputStream os) throws IOException {
  }

  public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
  }


  /**
   * This event is fired immediately after a connection completes (or fails).
   */
  public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {

    // With no listener, the event is dropped and the engine gets no report.
    SnppsEventListener listener = eventListener;
    if (listener == null)
    	return;

	SnppsConnectionStatusEvent e = new SnppsConnectionStatusEvent(this);
	e.connectionEvent = connectionEvent;
	e.statusCode = statusCode;
	e.description = description;
	try {
		listener.connectionStatus(e);
	}
	catch (Throwable te1) {
		// A listener exception becomes an TelteTixException with code -1. It goes to the listener's
		// error handler first, then to the engine. If error() itself throws, that exception
		// escapes this method.
		TelteTixException ie1 = new TelteTixException(te1, -1, "External application error: " + te1.getMessage());
		SnppsErrorEvent eer1 = new SnppsErrorEvent(this);
		eer1.errorCode = ie1.errorCode;
		eer1.description = ie1.getMessage();
		listener.error(eer1);
		engine.handleException((Exception) ie1);
	}
  }
  
  /**
   * Fired when information is available about errors during data delivery.
   */
  public void fireError(int errorCode, String description) {

    SnppsEventListener listener = eventListener;
    if (listener == null)
    	return;

	SnppsErrorEvent e = new SnppsErrorEvent(this);
	e.errorCode = errorCode;
	e.description = description;
	try {
		listener.error(e);
	}
	catch (Throwable te1) {
		// A throwing error handler is not called again, so one failure cannot recurse. The
		// exception goes straight to the engine.
		TelteTixException ie1 = new TelteTixException(te1, -1, "External application error: " + te1.getMessage());
		engine.handleException((Exception) ie1);
	}
  }
  
  /**
   * This event shows all client/server communication on the control channel.
   */
  public void firePITrail(int direction, String message) {

    SnppsEventListener listener = eventListener;
    if (listener == null)
    	return;

	SnppsPITrailEvent e = new SnppsPITrailEvent(this);
	e.direction = direction;
	e.message = message;
	try {
		listener.PITrail(e);
	}
	catch (Throwable te1) {
		TelteTixException ie1 = new TelteTixException(te1, -1, "External application error: " + te1.getMessage());
		SnppsErrorEvent eer1 = new SnppsErrorEvent(this);
		eer1.errorCode = ie1.errorCode;
		eer1.description = ie1.getMessage();
		listener.error(eer1);
		engine.handleException((Exception) ie1);
	}
  }
  
  /**
   * Fired when a secure connection completes.
   */
  public void fireSSLServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept) {

    SnppsEventListener listener = eventListener;
    if (listener == null)
    	return;

	SnppsSSLServerAuthenticationEvent e = new SnppsSSLServerAuthenticationEvent(this);
	e.certEncoded = certEncoded;
	e.certSubject = certSubject;
	e.certIssuer = certIssuer;
	e.status = status;
	// accept is a one-element in/out flag: the engine's default goes in. The listener's choice is
	// copied back after the call, even when the listener threw.
	e.accept = accept[0];
	try {
		listener.SSLServerAuthentication(e);
	}
	catch (Throwable te1) {
		TelteTixException ie1 = new TelteTixException(te1, -1, "External application error: " + te1.getMessage());
		SnppsErrorEvent eer1 = new SnppsErrorEvent(this);
		eer1.errorCode = ie1.errorCode;
		eer1.description = ie1.getMessage();
		listener.error(eer1);
		engine.handleException((Exception) ie1);
	}
	accept[0] = e.accept;
  }
  
  public void fireSSLStatus(String message) {

    SnppsEventListener listener = eventListener;
    if (listener == null)
    	return;

	SnppsSSLStatusEvent e = new SnppsSSLStatusEvent(this);
	e.message = message;
	try {
		listener.SSLStatus(e);
	}
	catch (Throwable te1) {
		TelteTixException ie1 = new TelteTixException(te1, -1, "External application error: " + te1.getMessage());
		SnppsErrorEvent eer1 = new SnppsErrorEvent(this);
		eer1.errorCode = ie1.errorCode;
		eer1.description = ie1.getMessage();
		listener.error(eer1);
		engine.handleException((Exception) ie1);
	}
  }
  

  /**
   * Replaces any existing listener; the shown body never throws.
   */
  public synchronized void addSnppsEventListener(SnppsEventListener l) throws TooManyListenersException {
    eventListener = l;
  }

  public synchronized void removeSnppsEventListener(SnppsEventListener l) {
    if (eventListener == l)
      eventListener = null;
  }

  /**
   * Turns the checked ClassNotFoundException into an Error. Only the original message is kept.
   */
  public static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}
