/*
 * Turns an SmppClient into a JavaBean. The constructor creates the client with this object as its
 * listener and gives it default settings. Each operation method first runs a license check, using
 * runtimeLicense and licenseChecked, before it calls the client. A fire method that meets a
 * Throwable from the listener passes it on as an error event and also reports it back to the
 * client.
 */
package teltetix;

import MiteRex.LicenseChecker;
import MiteRex.SmppListener;
import MiteRex.ConnectionBase;
import MiteRex.ControlException;
import MiteRex.Endpoint;
import MiteRex.ProtocolBase;
import MiteRex.SmppClient;

import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Bean front end for SmppClient. Each property and method forwards to the connection and
 * rethrows ControlException as TelteTixException. The connection calls back through the fire
 * methods, which pass events to the one registered listener.
 */
public class Smpp implements SmppListener, Serializable {

	private transient String pendingHost = null;
	/**
	 * Int codes for the messagePriority, serviceType and SMPPVersion properties: priority runs
	 * from 0 to 3, service from 0 to 7 and version from 0 to 2. The constructor's zero defaults
	 * therefore match smppMessagePriorityLow, smppServiceDefault and smppVersion50.
	 */
	public static final int smppMessagePriorityLow = 0;	public static final int smppMessagePriorityNormal = 1;	public static final int smppMessagePriorityHigh = 2;	public static final int smppMessagePriorityUrgent = 3;	public static final int smppServiceDefault = 0;	public static final int smppServiceCMT = 1;	public static final int smppServiceCPT = 2;	public static final int smppServiceVMN = 3;	public static final int smppServiceVMA = 4;	public static final int smppServiceWAP = 5;	public static final int smppServiceUSSD = 6;	public static final int smppServiceCBS = 7;	public static final int smppVersion50 = 0;	public static final int smppVersion34 = 1;	public static final int smppVersion33 = 2;
	/**
	 * Created once in the constructor and used by every accessor and operation; it is transient,
	 * so it is not part of the serialized form.
	 */
	private transient SmppClient connection = null;
	/**
	 * Holds at most one listener; the fire methods do nothing while it is null.
	 */
	private transient SmppEventListener eventListener = null;

	public String getAbout(){
		return AboutPropertyEditor.getAboutText();
	}

	public void setAbout(String value){
	}



	/**
	 * Key passed to verifyLicense; it is set by setRuntimeLicense or filled in by the lookup in
	 * getRuntimeLicense.
	 */
	private String runtimeLicense = null;

	/**
	 * Becomes true only after verifyLicense returns without throwing, and from then on no
	 * operation method checks again. A failed check leaves it false, so the next operation repeats
	 * the check.
	 */
	private boolean licenseChecked = false;


	/**
	 * The client's initializing flag is raised while the defaults are applied and lowered after
	 * the catch, so it is cleared even when a setter throws the ControlException that is swallowed
	 * here. The defaults are empty strings for credentials, addresses and times, 0 for priority,
	 * service type and version, port 2775 and a timeout of 60.
	 */
	public Smpp() {
		try {
			this.connection = new SmppClient(this, this);
			((ProtocolBase) this.connection).initializing = true;
			// Passes the java.beans report of whether a GUI is available on to the client.
			this.connection.setGuiAvailable(java.beans.Beans.isGuiAvailable());
			this.connection.validityPeriod = "";
			this.connection.setPriority(0);
			this.connection.setPassword("");
			this.connection.scheduleDeliveryTime = "";
			this.connection.setHostName("");
			this.connection.setServiceType(0);
			this.connection.setPort(2775);
			this.connection.setHost("");
			this.connection.setSmppVersion(0);
			this.connection.setSystemType("");
			this.connection.setTimeout(60);
			this.connection.setUserId("");
		}
		catch (ControlException ce) {
		}
		((ProtocolBase) this.connection).initializing = false;
	}

	public boolean isConnected() {
		return this.connection.isConnected();
	}

	/**
	 * Returns a new Firewall wrapper around the client's current endpoint on each call, or null
	 * when the client has no firewall endpoint.
	 */
	public Firewall getFirewall() {
		Firewall variable;
		Endpoint ep = ((ConnectionBase) this.connection).firewall;
		if (ep != null) {
			variable = new Firewall(ep);
		}
		else {
			variable = null;
		}
		return variable;
	}

	public void setFirewall(Firewall value) throws TelteTixException {
		try {
			// A null Firewall passes a null endpoint to the client; otherwise the Firewall's
			// delegate endpoint is passed.
			this.connection.setFirewall(value != null ? value.delegate : null);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	public boolean isIdle() {
		return this.connection.isIdle();
	}

	public String getLocalHost() {
		return this.connection.getLocalHost();
	}

	public void setLocalHost(String value) throws TelteTixException {
		try {
			this.connection.setLocalHost(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	/**
	 * The expiration is kept as the client's validityPeriod string, and the setter assigns that
	 * field directly rather than calling a setter method.
	 */
	public String getMessageExpiration() {
		return this.connection.validityPeriod;
	}

	public void setMessageExpiration(String value) throws TelteTixException {
		try {
			this.connection.validityPeriod = value;
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	/**
	 * Read-only: returns the client's responseMessageId field, and this class has no setter for
	 * it.
	 */
	public String getMessageId() {
		return this.connection.responseMessageId;
	}


	public int getMessagePriority() {
		return this.connection.priority;
	}

	public void setMessagePriority(int value) throws TelteTixException {
		try {
			this.connection.setPriority(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public String getPassword() {
		return this.connection.password;
	}

	public void setPassword(String value) throws TelteTixException {
		try {
			this.connection.setPassword(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	/**
	 * Builds a new SMPPRecipientList over the client's recipients on each call, passing false as
	 * its second argument.
	 */
	public SMPPRecipientList getRecipients() {
		return new SMPPRecipientList(this.connection.recipients, false);
	}

	public String getScheduledDelivery() {
		return this.connection.scheduleDeliveryTime;
	}

	public void setScheduledDelivery(String value) throws TelteTixException {
		try {
			this.connection.scheduleDeliveryTime = value;
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	/**
	 * The sender address is stored as the client's host name, which is separate from the host that
	 * getSMPPServer and setSMPPServer use.
	 */
	public String getSenderAddress() {
		return this.connection.getHostName();
	}

	public void setSenderAddress(String value) throws TelteTixException {
		try {
			this.connection.setHostName(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	public int getServiceType() {
		return this.connection.serviceType;
	}

	public void setServiceType(int value) throws TelteTixException {
		try {
			this.connection.setServiceType(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public int getSMPPPort() {
		return this.connection.getPort();
	}

	public void setSMPPPort(int value) throws TelteTixException {
		try {
			this.connection.setPort(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	public String getSMPPServer() {
		return this.connection.getHost();
	}

	public void setSMPPServer(String value) throws TelteTixException {
		try {
			this.connection.setHost(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	public int getSMPPVersion() {
		return this.connection.smppVersion;
	}

	public void setSMPPVersion(int value) throws TelteTixException {
		try {
			this.connection.setSmppVersion(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	public String getSystemType() {
		return this.connection.systemType;
	}

	public void setSystemType(String value) throws TelteTixException {
		try {
			this.connection.setSystemType(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	public int getTimeout() {
		return this.connection.timeout;
	}

	public void setTimeout(int value) throws TelteTixException {
		try {
			this.connection.setTimeout(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}

	public String getUserId() {
		return this.connection.userId;
	}

	public void setUserId(String value) throws TelteTixException {
		try {
			this.connection.setUserId(value);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}



	/**
	 * A non-empty stored key wins. Otherwise the key is fetched from LicenseChecker and cached, with
	 * any Exception swallowed. Callers get "" rather than null. An empty result is not treated as
	 * cached, so the next call looks it up again.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null) {
			if (runtimeLicense.length() > 0) {
				return runtimeLicense;
			}
		}
		try {
			// One-element array handed to fetchLicense; its contents are not read afterwards here.
			int[] mods = new int[1];
			// The Smpp class is looked up by name on first use and then reused from the static
			// smppClass.
			runtimeLicense =
					LicenseChecker.fetchLicense(
					71, 
					smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
					mods);
		}
		catch (Exception e) {
		}
		// A lookup that returned null, or that threw before the assignment, leaves the field null,
		// and callers then see "".
		if (runtimeLicense == null) {
			return "";
		}
		return runtimeLicense;
	}

	/**
	 * Null and "" are ignored and the current key is kept. "-" clears the key: the first check
	 * stores "-" because its length is 1, then the equality test resets the field to null, so the
	 * next getRuntimeLicense fetches a key again.
	 */
	public void setRuntimeLicense(String key) {
		if (key != null) {
			if (key.length() > 0) {
				runtimeLicense = key;
			}
		}
		if ("-".equals(key)) {
			runtimeLicense = null;
		}
	}

	/**
	 * Every operation from here on opens with the same one-time license check before touching the
	 * connection. A ControlException from either the check or the operation reaches the caller as
	 * TelteTixException.
	 */
	public String config(String s) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71,
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass,
						runtimeLicense);
						licenseChecked = true;
			}
			return this.connection.config(s);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void addRecipient(
			int recipNumType, 
			String recipAddress
		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			this.connection.addRecipient(
					recipNumType, 
					recipAddress);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void cancelMessage(
			String messageId
		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			this.connection.cancelMessage(
					messageId);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void checkLink(

		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			// The link check is done through the client's enquireLink.
			this.connection.enquireLink();
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void checkMessageStatus(
			String messageId
		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			// The status query is sent through the client's queryMessage.
			this.connection.queryMessage(
					messageId);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void connect(
			String SMPPServer, 
			String SMPPPort
		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			// Server and port are passed to bind exactly as given, with the port as a String; this
			// method does not read the SMPPServer and SMPPPort properties.
			this.connection.bind(
					SMPPServer, 
					SMPPPort);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void disconnect(

		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			this.connection.disconnect();
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void doEvents(

		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			this.connection.processEvents();
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void interrupt(

		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			this.connection.interrupt();
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void replaceMessage(
			String messageId, 
			String newMessage
		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			this.connection.replaceMessage(
					messageId, 
					newMessage);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public byte[] sendCommand(
			int commandId, 
			byte[] PDUData
		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			// Passes the raw command id and PDU bytes to the client and returns the bytes the
			// client gives back.
			return this.connection.sendCommand(
					commandId, 
					PDUData);
		}
		catch (ControlException ex) {
			throw new TelteTixException(ex);
		}
	}


	public String sendData(
			byte[] data
		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			// Binary payloads go through submitData and text goes through submitText; each returns
			// the client's String result.
			return this.connection.submitData(
					data);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public String sendMessage(
			String message
		) throws TelteTixException {
		try {
			if (!licenseChecked) {
				LicenseChecker.verifyLicense(
						71, 
						smppClass==null?smppClass = classForName("teltetix.Smpp"):smppClass, 
						runtimeLicense);
						licenseChecked = true;
			}
			return this.connection.submitText(
					message);
		}
		catch (ControlException ce) {
			throw new TelteTixException(ce);
		}
	}


	public void writeObject(ObjectOutputStream os) throws IOException {
	}

	public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
	}


	/***************************************************************************
	***** Event Firer Methods                                              *****
	***************************************************************************/

	public void fireConnected(int statusCode, String description) {
		// The field is read once into a local, so the null check and the call use the same
		// listener even if removeSmppEventListener clears the field in between.
		SmppEventListener listener = eventListener;
		if (listener != null) {
			SmppConnectedEvent e = new SmppConnectedEvent(this);
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.connected(e);
			}
			catch (Throwable ee) {
				// A Throwable from the listener is wrapped with error code -1 and a message of
				// "External application error: " followed by its own message. It is given to the
				// listener's error handler as an error event and then reported to the client.
				// Because error runs first, a Throwable thrown by error leaves this method before
				// reportError is reached.
				ControlException ce = new ControlException(ee, -1, "External application error: " + ee.getMessage());
				SmppErrorEvent err = new SmppErrorEvent(this);
				err.errorCode = ce.errorCode;
				err.description = ce.getMessage();
				listener.error(err);
				connection.reportError(ce);
			}
		}

	}


	public void fireConnectionStatus(String connectionEvent, int statusCode, String description) {
		SmppEventListener listener = eventListener;
		if (listener != null) {
			SmppConnectionStatusEvent e = new SmppConnectionStatusEvent(this);
			e.connectionEvent = connectionEvent;
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.connectionStatus(e);
			}
			catch (Throwable ee) {
				ControlException ce = new ControlException(ee, -1, "External application error: " + ee.getMessage());
				SmppErrorEvent err = new SmppErrorEvent(this);
				err.errorCode = ce.errorCode;
				err.description = ce.getMessage();
				listener.error(err);
				connection.reportError(ce);
			}
		}

	}


	public void fireDisconnected(int statusCode, String description) {
		SmppEventListener listener = eventListener;
		if (listener != null) {
			SmppDisconnectedEvent e = new SmppDisconnectedEvent(this);
			e.statusCode = statusCode;
			e.description = description;
			try {
				listener.disconnected(e);
			}
			catch (Throwable ee) {
				ControlException ce = new ControlException(ee, -1, "External application error: " + ee.getMessage());
				SmppErrorEvent err = new SmppErrorEvent(this);
				err.errorCode = ce.errorCode;
				err.description = ce.getMessage();
				listener.error(err);
				connection.reportError(ce);
			}
		}

	}


	public void fireError(int errorCode, String description) {
		SmppEventListener listener = eventListener;
		if (listener != null) {
			SmppErrorEvent e = new SmppErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try {
				listener.error(e);
			}
			catch (Throwable ee) {
				// When the listener's own error handler throws, the wrapped exception goes only to
				// the client and is not sent back into error, the handler that just failed.
				ControlException ce = new ControlException(ee, -1, "External application error: " + ee.getMessage());
				connection.reportError(ce);
			}
		}

	}


	public void fireMessageIn(String sourceAddress, String scheduleDeliveryTime, String validityPeriod, String message) {
		SmppEventListener listener = eventListener;
		if (listener != null) {
			SmppMessageInEvent e = new SmppMessageInEvent(this);
			e.sourceAddress = sourceAddress;
			e.scheduleDeliveryTime = scheduleDeliveryTime;
			e.validityPeriod = validityPeriod;
			e.message = message;
			try {
				listener.messageIn(e);
			}
			catch (Throwable ee) {
				ControlException ce = new ControlException(ee, -1, "External application error: " + ee.getMessage());
				SmppErrorEvent err = new SmppErrorEvent(this);
				err.errorCode = ce.errorCode;
				err.description = ce.getMessage();
				listener.error(err);
				connection.reportError(ce);
			}
		}

	}


	public void fireMessageStatus(String messageId, int messageState, int messageError, String finalDate) {
		SmppEventListener listener = eventListener;
		if (listener != null) {
			SmppMessageStatusEvent e = new SmppMessageStatusEvent(this);
			e.messageId = messageId;
			e.messageState = messageState;
			e.messageError = messageError;
			e.finalDate = finalDate;
			try {
				listener.messageStatus(e);
			}
			catch (Throwable ee) {
				ControlException ce = new ControlException(ee, -1, "External application error: " + ee.getMessage());
				SmppErrorEvent err = new SmppErrorEvent(this);
				err.errorCode = ce.errorCode;
				err.description = ce.getMessage();
				listener.error(err);
				connection.reportError(ce);
			}
		}

	}


	public void firePITrail(int direction, byte[] data, int commandLength, int commandId, String commandDescription, String commandStatus, int sequenceNumber) {
		SmppEventListener listener = eventListener;
		if (listener != null) {
			SmppPITrailEvent e = new SmppPITrailEvent(this);
			e.direction = direction;
			// The array is stored by reference, so the listener sees the same bytes the client
			// passed in.
			e.PDU = data;
			e.commandLength = commandLength;
			e.commandId = commandId;
			e.commandDescription = commandDescription;
			e.commandStatus = commandStatus;
			e.sequenceNumber = sequenceNumber;
			try {
				listener.PITrail(e);
			}
			catch (Throwable ee) {
				ControlException ce = new ControlException(ee, -1, "External application error: " + ee.getMessage());
				SmppErrorEvent err = new SmppErrorEvent(this);
				err.errorCode = ce.errorCode;
				err.description = ce.getMessage();
				listener.error(err);
				connection.reportError(ce);
			}
		}
	}


	/**
	 * A second call replaces the current listener rather than throwing TooManyListenersException.
	 * Like removeSmppEventListener, it synchronizes on this object.
	 */
	public synchronized void addSmppEventListener(SmppEventListener l) throws
			TooManyListenersException{
		eventListener = l;
	}



	public synchronized void removeSmppEventListener(SmppEventListener
			l) {
		// Clears the listener only when l is the same instance as the current one; any other
		// argument leaves it in place.
		if (eventListener == l)
			eventListener = null;
	}

	/**
	 * Filled in by the first license call that needs the Smpp class and reused after that.
	 */
	public static Class smppClass; // for reflective runtime license

	/**
	 Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
	**/
	public static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException  e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
