package elvovo;

import EvnoTo.Dispatcher;
import EvnoTo.FirewallSettings;
import EvnoTo.TelteTixException;
import EvnoTo.ByteConstants;
import EvnoTo.ClientListener;
import EvnoTo.RecordingSession;
import EvnoTo.SSLFirewallControl;
import EvnoTo.SslSettings;
import EvnoTo.StoredCertificate;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
*   The class to use for component-based applications.
*   
**/
public class Smpps implements ClientListener, Serializable 
{
    private transient String reservedText = null;

    private transient SslSettings engine;

    
    public java.lang.String getAbout() { 
      return elvovo.AboutPropertyEditor.getAboutText(); 
    }
    
    //empty property setter for property editor trigger
    public void setAbout(java.lang.String value) {

    }
    
	//The registered event listener
	private transient SmppsEventListener eventListener = null;
	
	private String runtimeLicense = null;
	/**
	 * This becomes true after the first successful validation, and every method then skips
	 * straight to the engine.
	 */
	private boolean licenseChecked = false;
	
	//Initializes the engine with default property values
	public Smpps()
	{
		// Any exception from a default setter is swallowed, so construction always completes,
		// possibly with later defaults left unset.
		try {
			// This object is passed twice, once as the owner and once as the ClientListener whose
			// fire methods the engine calls.
			engine = new SslSettings(this, this);
			((ByteConstants) engine).singleLineMode = true;
			// At design time in a bean builder this reports a GUI, while a headless runtime does
			// not.
			engine.setGuiAvailable(Beans.isGuiAvailable());
            engine.validityPeriod = "";
            engine.setPriority(Smpps.smppMessagePriorityLow);
            engine.setPassword("");
            engine.scheduledDelivery = "";
            engine.setHostName3("");
            engine.setServiceType(Smpps.smppServiceDefault);
            //Server
            engine.isJdkAtLeast(3551);
            engine.setRemoteHost2("");
            engine.setSmppVersion(Smpps.smppVersion50);
            engine.setSSLStartMode(Smpps.sslAutomatic);
            engine.setSystemType("");
            //Timeouts
            engine.setTimeout(60);
            engine.toSocksAddress("");
		} catch (TelteTixException ex) {
		}
		((ByteConstants) engine).singleLineMode = false;
		
	}
	
	
	/**
	*   Check if the component is connected.
	*   
	**/
	public boolean isConnected()
	{
		return engine.isConnected();
	}
	
	/**
	*   The firewall settings.
	*   @see elvovo.Firewall
	**/
    public elvovo.Firewall getFirewall() { FirewallSettings impl = ((SSLFirewallControl) engine).firewall; return impl == null ? null : new elvovo.Firewall(impl); }
	/**
	*   @see elvovo.Firewall
	*   @param _firewall 
    *   @throws ElvoVoException
	**/
	public void setFirewall(elvovo.Firewall _firewall) 
		throws ElvoVoException
		{
		try {
			// Passing null clears the firewall settings in the engine.
			engine.setFirewall(_firewall == null ? null : _firewall.delegate);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	
	/**
	*   Check if the component is idle.
	*   
	**/
	public boolean isIdle()
	{
		return engine.isIdle();
	}
	
	
	/**
	*   The local host name or IP address of the client.
	*   
	**/
	public String getLocalHost()
	{
		return engine.getLocalHost();
	}
	/**
	*   The local host name or IP address of the client.
	*   
    *   @throws ElvoVoException
	**/
	public void setLocalHost(String _localHost) 
		throws ElvoVoException
		{
		try {
			engine.setLocalHost(_localHost);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   The expiration time of the message to be sent.
	*   
	**/
    
	public String getMessageExpiration()
	{
	    return engine.validityPeriod;
	}
	
	/**
	*   The expiration time of the message to be sent.
	*   
    *   @throws ElvoVoException
	**/
	public void setMessageExpiration(String _messageExpiration) 
		throws ElvoVoException
		{
		try {
			// The field is assigned directly with no setter or check, so any string, including
			// null, is stored as given.
			engine.validityPeriod=_messageExpiration;
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   The identification number given to the message.
	*   
	**/
    
	public String getMessageId()
	{
	    // This is read-only. It has no setter and reflects whatever the engine last stored.
	    return engine.messageId;
	}
	
    
  	/**
	*   Indicates the priority level of the message, one of the smppMessagePriority constants
	*   (smppMessagePriorityLow by default).
	*   
	**/
    
	public int getMessagePriority()
	{
	    // The getter reads the field, while the setter goes through setPriority. A value rejected
	    // by setPriority throws and is not stored.
	    return engine.priority;
	}
	
	/**
	*   Indicates the priority level of the message, one of the smppMessagePriority constants.
	*   
    *   @throws ElvoVoException
	**/
	public void setMessagePriority(int _messagePriority) 
		throws ElvoVoException
		{
		try {
			engine.setPriority(_messagePriority);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   The password for the specified user.
	*   
	**/
    
	public String getPassword()
	{
	    return engine.password;
	}
	
	/**
	*   The password for the specified user.
	*   
    *   @throws ElvoVoException
	**/
	public void setPassword(String _password) 
		throws ElvoVoException
		{
		try {
			engine.setPassword(_password);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
	public SMPPRecipientList getRecipients() 
	{
        // A new SMPPRecipientList wrapper is built on every call around engine.recipients.
        return new SMPPRecipientList(engine.recipients, false);
	}

  
  	/**
	*   The date and time the message will be delivered.
	*   
	**/
    
	public String getScheduledDelivery()
	{
	    return engine.scheduledDelivery;
	}
	
	/**
	*   The date and time the message will be delivered.
	*   
    *   @throws ElvoVoException
	**/
	public void setScheduledDelivery(String _scheduledDelivery) 
		throws ElvoVoException
		{
		try {
			// This is a direct field assignment like messageExpiration, with no check on the
			// value.
			engine.scheduledDelivery=_scheduledDelivery;
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   The source address.
	*   
	**/
    
	public String getSenderAddress()
	{
	    return engine.sendSocks5Greeting();
	}
	
	/**
	*   The source address.
	*   
    *   @throws ElvoVoException
	**/
	public void setSenderAddress(String _senderAddress) 
		throws ElvoVoException
		{
		try {
			engine.setHostName3(_senderAddress);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   Indicates the service type for the message, one of the smppService constants.
	*   
	**/
    
	public int getServiceType()
	{
	    return engine.serviceType;
	}
	
	/**
	*   Indicates the service type for the message, one of the smppService constants.
	*   
    *   @throws ElvoVoException
	**/
	public void setServiceType(int _serviceType) 
		throws ElvoVoException
		{
		try {
			engine.setServiceType(_serviceType);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   The destination port to which the client will attempt to connect.
	*   
	**/
    
	public int getSMPPPort()
	{
	    return engine.getAuthScheme();
	}
	
	/**
	*   The destination port to which the client will attempt to connect.
	*   
    *   @throws ElvoVoException
	**/
	public void setSMPPPort(int _SMPPPort) 
		throws ElvoVoException
		{
		try {
			engine.isJdkAtLeast(_SMPPPort);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   Hostname or IP address to send message to.
	*   
	**/
    
	public String getSMPPServer()
	{
	    return engine.sendHttpConnect();
	}
	
	/**
	*   Hostname or IP address to send message to.
	*   
    *   @throws ElvoVoException
	**/
	public void setSMPPServer(String _SMPPServer) 
		throws ElvoVoException
		{
		try {
			engine.setRemoteHost2(_SMPPServer);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   Indicates the version number of the SMPP protocol.
	*   
	**/
    
	public int getSMPPVersion()
	{
	    return engine.smppVersion;
	}
	
	/**
	*   Indicates the version number of the SMPP protocol.
	*   
    *   @throws ElvoVoException
	**/
	public void setSMPPVersion(int _SMPPVersion) 
		throws ElvoVoException
		{
		try {
			engine.setSmppVersion(_SMPPVersion);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*	The server certificate to accept.
	*	
	**/
    public elvovo.Certificate getSSLAcceptServerCert() { StoredCertificate impl = ((SSLFirewallControl) engine).clientCertificate; return impl == null ? null : new elvovo.Certificate(impl); }

	/**
	*	The server certificate to accept.
	*	
	**/
	public void setSSLAcceptServerCert(elvovo.Certificate _sslAcceptServerCert) 
		throws ElvoVoException
		{
		try {
			((SSLFirewallControl) engine).clientCertificate = _sslAcceptServerCert == null ? null : _sslAcceptServerCert.core;
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}


	/**
	* @see elvovo.Certificate
	**/
	public elvovo.Certificate getSSLCert() { StoredCertificate impl = engine.getSSLCert(); return impl == null ? null : new elvovo.Certificate(impl); }
	
	/**
	*   @see elvovo.Certificate
    *   @throws ElvoVoException
	**/
	public void setSSLCert(elvovo.Certificate _sslCert) 
		throws ElvoVoException
		{
		try {
			// Passing null clears the certificate; otherwise the certificate's core object is
			// handed over.
			engine.setSSLCert(_sslCert == null ? null : _sslCert.core);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}


	/**
	* @see elvovo.Certificate
	**/
	public elvovo.Certificate getSSLServerCert() { StoredCertificate impl = engine.getSSLServerCert(); return impl == null ? null : new elvovo.Certificate(impl); }

  
  	/**
	*   Indicates how SSL negotiation is started.
	*   
	*   Permissible values are given below.
	*   
	*   
	*   0 sslAutomatic (default)
	*   1 sslImplicit
	*   2 sslExplicit
	*   3 sslNone
	*   
	**/
    
	public int getSSLStartMode()
	{
	    // The getter reads waitMode, while the setter goes through setSSLStartMode. Values follow
	    // the ssl constants, 0 to 3.
	    return ((SSLFirewallControl) engine).waitMode;
	}
	
	/**
	*   Indicates how SSL negotiation is started.
	*   
    *   @throws ElvoVoException
	**/
	public void setSSLStartMode(int _SSLStartMode) 
		throws ElvoVoException
		{
		try {
			engine.setSSLStartMode(_SSLStartMode);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   The classification of the calling client.
	*   
	**/
    
	public String getSystemType()
	{
	    return engine.systemType;
	}
	
	/**
	*   The classification of the calling client.
	*   
    *   @throws ElvoVoException
	**/
	public void setSystemType(String _systemType) 
		throws ElvoVoException
		{
		try {
			engine.setSystemType(_systemType);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   A timeout for the component.
	*   
	**/
    
	public int getTimeout()
	{
	    // The getter reads timeoutSetting, while the setter goes through setTimeout. The
	    // constructor sets 60.
	    return ((RecordingSession) engine).timeoutSetting;
	}
	
	/**
	*   A timeout for the component.
	*   
	**/
	public void setTimeout(int _timeout) 
		throws ElvoVoException
		{
		try {
			engine.setTimeout(_timeout);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

  
  	/**
	*   The account on the server.
	*   
	**/
    
	public String getUserId()
	{
	    return engine.userId;
	}
	
	/**
	*   The account on the server.
	*   
    *   @throws ElvoVoException
	**/
	public void setUserId(String _userId) 
		throws ElvoVoException
		{
		try {
			engine.toSocksAddress(_userId);
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}


	public java.lang.String getRuntimeLicense() {
	    // A non-empty license set by the caller or cached from an earlier call is returned without
	    // validating.
	    if (runtimeLicense != null && runtimeLicense.length() > 0)
	        return runtimeLicense;
		try {
			// The result of the validation is cached in runtimeLicense. Any exception leaves the
			// field as it was.
			runtimeLicense = elvovo.Smpps.smppsClass == null ? 
				Dispatcher.validate(71, (elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")), new int[1]) : 
				Dispatcher.validate(71, elvovo.Smpps.smppsClass, new int[1]);
		} catch (Exception ex) {};
	    // Callers never get null; a missing license reads as "".
	    return runtimeLicense == null ? "" : runtimeLicense;
	}
	
	/**
	 * This is shared by all instances and loaded on first use. Threads racing here may both call
	 * loadClass, and each gets the same Class object.
	 */
	public static Class smppsClass;
	
	public void setRuntimeLicense(java.lang.String rtlicense) {
	    // Null or empty input is ignored and keeps the current value.
	    if (rtlicense != null && rtlicense.length() > 0) { runtimeLicense = rtlicense; }
	    // "-" is non-empty, so the line above first stores it, and this then clears the license.
	    // The next getRuntimeLicense call validates again.
	    if ("-".equals(rtlicense)) {
	        runtimeLicense = null;
	    }
	}

	//Methods of the component are here

	/**
	*   Adds a recipient.
	*   
	**/
	public void addRecipient(int recipientIndex, java.lang.String sAddress) 
		throws ElvoVoException
		{
		try {
			// The license is validated once per instance, on the first call to any method. If
			// validate throws, licenseChecked stays false and the next call validates again.
			if (licenseChecked) {
				engine.addRecipientWithType(recipientIndex, sAddress);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				// This is set only after validate returned normally, so a failed check is never
				// cached.
				licenseChecked = true;
				engine.addRecipientWithType(recipientIndex, sAddress);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Cancel a message.
	*   
	**/
	public void cancelMessage(java.lang.String messageId) 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				// The message is cancelled by the messageId the server assigned when it was sent.
				engine.cancelMessage(messageId);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				engine.cancelMessage(messageId);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Check the link to the server.
	*   
	**/
	public void checkLink() 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				engine.sendSocks5Command();
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				engine.sendSocks5Command();
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Check the status of a sent message.
	*   
	**/
	public void checkMessageStatus(java.lang.String messageId) 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				// Status is requested from the server by queryMessage; results come back through
				// the messageStatus event.
				engine.queryMessage(messageId);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				engine.queryMessage(messageId);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Generic configuration method
	*   
	**/
	public java.lang.String config(java.lang.String configurationString) 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				// The returned string comes straight from the engine's config.
				return engine.config(configurationString);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				return engine.config(configurationString);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Open a connection to the server.
	*   
	**/
	public void connect(java.lang.String bind, java.lang.String bindType) 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				engine.connect(bind, bindType);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				engine.connect(bind, bindType);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Disconnect from the server.
	*   
	**/
	public void disconnect() 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				engine.disconnect();
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				engine.disconnect();
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Process pending events.
	*   
	**/
	public void doEvents() 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				// Pending events are processed by a short engine wait. This runs on the calling
				// thread, so events fire there.
				engine.waitShort();
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				engine.waitShort();
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Interrupt the current method.
	*   
	**/
	public void interrupt() 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				// This asks the engine to interrupt whatever operation is under way.
				engine.interruptOp();
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				engine.interruptOp();
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Replace a message.
	*   
	**/
	public void replaceMessage(java.lang.String messageId, java.lang.String message) 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				engine.replaceMessage(messageId, message);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				engine.replaceMessage(messageId, message);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Sends Raw commands to the server.
	*   
	**/
	public byte[] sendCommand(int commandId, byte[] data) 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				// The result is exactly what exchangeRaw returns for this command id and payload.
				return engine.exchangeRaw(commandId, data);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				return engine.exchangeRaw(commandId, data);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Sends the given data as a message.
	*   
	**/
	public java.lang.String sendData(byte[] data) 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				// The returned string comes straight from the engine's writeBytes.
				return engine.writeBytes(data);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				return engine.writeBytes(data);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}

	/**
	*   Send a message.
	*   
	**/
	public java.lang.String sendMessage(java.lang.String items) 
		throws ElvoVoException
		{
		try {
			if (licenseChecked) {
				// The returned string comes straight from the engine's sendMessage.
				return engine.sendMessage(items);
			} else {
				//First Time we need to do it the slow way
				Dispatcher.validate(71, elvovo.Smpps.smppsClass == null ? 
					(elvovo.Smpps.smppsClass = Smpps.loadClass("elvovo.Smpps")) : 
					elvovo.Smpps.smppsClass, runtimeLicense);
				licenseChecked = true;
				return engine.sendMessage(items);
			}
		} catch (TelteTixException ex) {
		    throw new ElvoVoException(ex);
		}
	}
	
	//Basic Object methods
	  
    public void writeObject(ObjectOutputStream out) throws IOException {
    }
    
    public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    }
	
	/*
	* Event/Errors firing methods and addXXX/removeXXX methods.
	*/
	
	/**
	* Fired immediately after a successful connection.
	* 
	**/
	public void fireConnected(int statusCode, java.lang.String description) {
		// With no listener registered, no event object is built and nothing is delivered.
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsConnectedEvent event=new SmppsConnectedEvent(this);
		
		event.statusCode = statusCode;
		event.description = description;

		try 
		{
			listener.connected(event);
		} 
		catch (Throwable ex) 
		{
			// A listener exception must not escape into the engine. It is wrapped with error code
			// -1, raised to the listener as an error event, then reported to the engine. An
			// exception thrown by error() itself inside this catch is not caught and leaves this
			// method.
			TelteTixException _ex = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
			SmppsErrorEvent errorEvent = new SmppsErrorEvent(this);
			errorEvent.errorCode = _ex.errorCode;
			errorEvent.description = _ex.getMessage();
			listener.error(errorEvent); 
			engine.reportException(_ex);
		}

	}
    
	/**
	* Reports the connection status.
	* 
	**/
	public void fireConnectionStatus(java.lang.String connectionEvent, int statusCode, java.lang.String description) {
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsConnectionStatusEvent event=new SmppsConnectionStatusEvent(this);
		
		event.connectionEvent = connectionEvent;
		event.statusCode = statusCode;
		event.description = description;

		try 
		{
			listener.connectionStatus(event);
		} 
		catch (Throwable ex) 
		{
			TelteTixException _ex = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
			SmppsErrorEvent errorEvent = new SmppsErrorEvent(this);
			errorEvent.errorCode = _ex.errorCode;
			errorEvent.description = _ex.getMessage();
			listener.error(errorEvent); 
			engine.reportException(_ex);
		}

	}
    
	/**
	* Fired when a connection is closed.
	* 
	**/
	public void fireDisconnected(int statusCode, java.lang.String description) {
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsDisconnectedEvent event=new SmppsDisconnectedEvent(this);
		
		event.statusCode = statusCode;
		event.description = description;

		try 
		{
			listener.disconnected(event);
		} 
		catch (Throwable ex) 
		{
			TelteTixException _ex = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
			SmppsErrorEvent errorEvent = new SmppsErrorEvent(this);
			errorEvent.errorCode = _ex.errorCode;
			errorEvent.description = _ex.getMessage();
			listener.error(errorEvent); 
			engine.reportException(_ex);
		}

	}
    
	/**
	* Fired when the client encounters errors.
	* 
	**/
	public void fireError(int errorCode, java.lang.String description) {
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsErrorEvent event=new SmppsErrorEvent(this);
		
		event.errorCode = errorCode;
		event.description = description;

		try 
		{
			listener.error(event);
		} 
		catch (Throwable ex) 
		{
			// An exception from the error handler is only reported to the engine. It is never
			// passed to error() again, so a failing handler cannot call itself back.
			engine.reportException(new TelteTixException(ex, -1, "External application error: " + ex.getMessage()));
		}

	}
    
	/**
	* Fired when a message is received.
	* 
	**/
	public void fireMessageIn(java.lang.String sourceAddress, java.lang.String scheduleDeliveryTime, java.lang.String validityPeriod, java.lang.String message) {
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsMessageInEvent event=new SmppsMessageInEvent(this);
		
		event.sourceAddress = sourceAddress;
		event.scheduleDeliveryTime = scheduleDeliveryTime;
		event.validityPeriod = validityPeriod;
		event.message = message;

		try 
		{
			listener.messageIn(event);
		} 
		catch (Throwable ex) 
		{
			TelteTixException _ex = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
			SmppsErrorEvent errorEvent = new SmppsErrorEvent(this);
			errorEvent.errorCode = _ex.errorCode;
			errorEvent.description = _ex.getMessage();
			listener.error(errorEvent); 
			engine.reportException(_ex);
		}

	}
    
	/**
	* Reports the status of outgoing messages.
	* 
	**/
	public void fireMessageStatus(java.lang.String id, int state, int status, java.lang.String finalDate) {
		// The engine's id, state and status arrive under different names on the event: messageId,
		// messageState and messageError.
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsMessageStatusEvent event=new SmppsMessageStatusEvent(this);
		
		event.messageId = id;
		event.messageState = state;
		event.messageError = status;
		event.finalDate = finalDate;

		try 
		{
			listener.messageStatus(event);
		} 
		catch (Throwable ex) 
		{
			TelteTixException _ex = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
			SmppsErrorEvent errorEvent = new SmppsErrorEvent(this);
			errorEvent.errorCode = _ex.errorCode;
			errorEvent.description = _ex.getMessage();
			listener.error(errorEvent); 
			engine.reportException(_ex);
		}

	}
    
	/**
	* Fired for every protocol data unit sent or received.
	* 
	**/
	public void firePITrail(int dir, byte[] PDU, int commandLength, int commandId, java.lang.String description, java.lang.String status, int sequence) {
		// The byte array is handed to the listener as is, and commandLength comes from the caller
		// rather than from PDU.length.
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsPITrailEvent event=new SmppsPITrailEvent(this);
		
		event.direction = dir;
		event.PDU = PDU;
		event.commandLength = commandLength;
		event.commandId = commandId;
		event.commandDescription = description;
		event.commandStatus = status;
		event.sequenceNumber = sequence;

		try 
		{
			listener.PITrail(event);
		} 
		catch (Throwable ex) 
		{
			TelteTixException _ex = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
			SmppsErrorEvent errorEvent = new SmppsErrorEvent(this);
			errorEvent.errorCode = _ex.errorCode;
			errorEvent.description = _ex.getMessage();
			listener.error(errorEvent); 
			engine.reportException(_ex);
		}

	}
    
	/**
	* Fired after the server presents its certificate to the client.
	* 
	**/
	public void fireSSLServerAuthentication(byte[] certEncoded, java.lang.String certSubject, java.lang.String certIssuer, java.lang.String status, boolean[] accept) {
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsSSLServerAuthenticationEvent event=new SmppsSSLServerAuthenticationEvent(this);
		
		event.certEncoded = certEncoded;
		event.certSubject = certSubject;
		event.certIssuer = certIssuer;
		event.status = status;
		// The array is an in/out parameter: the listener sees the engine's current decision in
		// event.accept and may change it.
		event.accept = accept[0];

		try 
		{
			listener.SSLServerAuthentication(event);
		} 
		catch (Throwable ex) 
		{
			TelteTixException _ex = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
			SmppsErrorEvent errorEvent = new SmppsErrorEvent(this);
			errorEvent.errorCode = _ex.errorCode;
			errorEvent.description = _ex.getMessage();
			listener.error(errorEvent); 
			engine.reportException(_ex);
		}
// This write-back sits after the try, so the listener's choice reaches the engine even when the
// listener threw. If the listener never touched event.accept, the original accept[0] is returned
// unchanged.
accept[0] = event.accept;

	}
    
	/**
	* Fired to show the progress of the secure connection.
	* 
	**/
	public void fireSSLStatus(java.lang.String message) {
		SmppsEventListener listener = eventListener;
		if (listener == null) return; 
		SmppsSSLStatusEvent event=new SmppsSSLStatusEvent(this);
		
		event.message = message;

		try 
		{
			listener.SSLStatus(event);
		} 
		catch (Throwable ex) 
		{
			TelteTixException _ex = new TelteTixException(ex, -1, "External application error: " + ex.getMessage());
			SmppsErrorEvent errorEvent = new SmppsErrorEvent(this);
			errorEvent.errorCode = _ex.errorCode;
			errorEvent.description = _ex.getMessage();
			listener.error(errorEvent); 
			engine.reportException(_ex);
		}

	}
    
	public synchronized void addSmppsEventListener(SmppsEventListener l) throws TooManyListenersException
    {
        // Only one listener is held; adding replaces any earlier one. TooManyListenersException is
        // declared but never thrown here.
        eventListener = l; 
    }

    public synchronized void removeSmppsEventListener(SmppsEventListener l) { 
        if (eventListener == l)
            eventListener = null; 
    }
    
/**
*   Message priority values.
*   
**/
public static final int smppMessagePriorityLow = 0;
/**
 * Values are ordered from lowest to highest priority. 0, Low, is the constructor default.
 */
public static final int smppMessagePriorityNormal = 1;
public static final int smppMessagePriorityHigh = 2;
public static final int smppMessagePriorityUrgent = 3;

/**
*   Service type values.
*   
**/
public static final int smppServiceDefault = 0;
/**
 * 0, Default, is the constructor default. The other values select a named service type.
 */
public static final int smppServiceCMT = 1;
public static final int smppServiceCPT = 2;
public static final int smppServiceVMN = 3;
public static final int smppServiceVMA = 4;
public static final int smppServiceWAP = 5;
public static final int smppServiceUSSD = 6;
public static final int smppServiceCBS = 7;

/**
*   SMPP protocol version values.
*   
**/
public static final int smppVersion50 = 0;
/**
 * 0 selects version 5.0 and is the constructor default. Higher numbers select older versions.
 */
public static final int smppVersion34 = 1;
public static final int smppVersion33 = 2;

/**
*   SSL start mode values.
*   
**/
public static final int sslAutomatic = 0;
/**
 * 0, sslAutomatic, is the constructor default. 3 turns SSL off.
 */
public static final int sslImplicit = 1;
public static final int sslExplicit = 2;
public static final int sslNone = 3;

/**
 * A checked ClassNotFoundException becomes NoClassDefFoundError, an Error. Neither the
 * TelteTixException catches nor the catch (Exception) in getRuntimeLicense intercept it.
 */
public static Class loadClass(java.lang.String classname) {
    try { return Class.forName(classname);  } catch (ClassNotFoundException ex) 
          { throw new java.lang.NoClassDefFoundError(ex.getMessage());   }
} 

}
