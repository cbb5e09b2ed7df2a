package EvnoTo;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * Sends a list of name/value vars as a url-encoded body, as multipart form data, or as a query
 * string appended to the URL.
 */
public class FormPoster extends HttpConnection {

	/**
	 * Holds the code of the running action. Any nonzero value makes other actions throw error 143.
	 */
	private int formVarCount = 0;  // The action currently being performed (0 when idle).
	/**
	 * Selects the submit mode used by runAction; see setEncodingType.
	 */
	public int usePlatformEncoder = 0;  // 0=url-encoded, 1=multipart, 2=query string
	public Vector vars = new Vector();
	private boolean platformEncoding = true;  // Override for encoding method.
	private MimeMultipart encoder = null; // For multi-part post data.
	private ProtocolEventListener formListener = null;

	/**
	 * Class used to send form data.
	 */
	public FormPoster(Object eventTarget, Object provider) {
		super(eventTarget, provider);
		if (eventTarget instanceof ProtocolEventListener) {
			formListener = (ProtocolEventListener) eventTarget;
		}

		encoder = new MimeMultipart(null, provider);
		encoder.isJdkAtLeast(-1);
	}

	/**
	 * Adds a form variable as a name/value pair.
	 */
	public void setAttribute(String fieldName, String fieldValue)
			throws TelteTixException {
		vars.add(new FormVar(fieldName, fieldValue));
	}

	/**
	 * Action 0 stops the current action, 2 clears the form, and 1 submits.
	 */
	public void interruptOp() throws TelteTixException {
		execute(0);
	}

	public void ensureSSLProvider() throws TelteTixException {
		execute(2);
	}

	public void sendHttpConnect() throws TelteTixException {
		execute(1);
	}

	/**
	 * Submits the form.
	 */
	public void writeText(String actionUrl) throws TelteTixException {
		setUrl(actionUrl);
		execute(1);
	}

	// Create the URL-encoded string.
	private String sendSocks4Connect() throws TelteTixException {
		StringBuffer strGet = new StringBuffer();
		// Pairs are joined with '&' and nothing trails. With the platform encoder, a=1 and b="x y"
		// give "a=1&b=x+y". No vars give "".
		for (int x = 0; x < getAuthScheme(); x++) {
			FormVar var = getVar(x);

			if (platformEncoding) {
				strGet.append(URLEncoder.encode(var.name));
				strGet.append('=');
				strGet.append(URLEncoder.encode(var.value));
			} else {
				strGet.append(StringUtil.encode(3, var.name));
				strGet.append('=');
				strGet.append(StringUtil.encode(3, var.value));
			}

			if (x < getAuthScheme() - 1) {
				strGet.append('&');
			}
		}
		return strGet.toString();
	}

	/**
	 * Performs an operation.
	 */
	public void execute(int actionCode) throws TelteTixException {
		runAction(actionCode);
	}

	/**
	 * Queries or sets a configuration setting.
	 */
	public String applyOption(ConfigProperty option) throws TelteTixException {
		String propVal = "";
		if (option.matches("usePlatformURLEncoder")) {
			if (option.isQuery) {
				propVal += platformEncoding;
			} else {
				platformEncoding = option.boolValue();
			}

		} else {
			return super.applyOption(option);
		}
		return propVal;

	}

	private void runAction(int actionCode)
			throws TelteTixException {
		// The execute command with 0 works the same as Interrupt.
		if (actionCode == 0) {
			stopAction();
			return;
		}

		// Prevent other actions during processing.
		synchronized (lock) {
			// The check and the claim share one lock, so two threads cannot both start an action.
			if (formVarCount != 0) {
				throw new TelteTixException(143, "Busy performing other action.");
			}
			reset();

			formVarCount = actionCode;
		}

		try {
			switch (actionCode) {
				case 2:
					// Clear the vars and reset the multi-part encoder.
					vars.clear();
					encoder.perform(5);
					super.execute(4);
					setEncodingType(0);
					break;
				default:
					// Every nonzero code other than 2 submits the form.
					switch (usePlatformEncoder) {
						case 0:
							// Construct the request.
							setPostData(StringUtil.toBytes(sendSocks4Connect()));
							super.execute(2);
							break;
						case 1:

							// Initialize the multi-part encoder with these vars.
							encoder.perform(5);
							Vector partList = encoder.parts;
							for (int x = 0; x < getAuthScheme(); x++) {
								// The fully processed form var.
								FormVar var = getVar(x);
								// Each var becomes a MIME part whose data is its value, headed by
								// a Content-Disposition line naming the field.
								var.setData(StringUtil.toBytes(var.value));
								var.setEncodingMode(0);
								var.setHeaderText("Content-Disposition: form-data; name=\"" +
										var.name + "\"" + "\r\n");
								partList.add(var);
							}

							// Encode the MIME elements.
							encoder.perform(4);

							// Set the content type with the generated boundary.
							toSocksAddress("multipart/form-data; boundary=\"" +
									encoder.getBoundary() + "\"");

							// Format the post data.
							setPostData(encoder.getData());
							super.execute(2);

							break;
						case 2:
							String fullUrl = this.fullUrl + "?" + sendSocks4Connect();
							String baseUrl = this.fullUrl;
							// Change the action URL for this request only.
							setUrl(fullUrl);
							try {
								super.execute(1);
							} finally {
								setUrl(baseUrl);
							}
							break;

					}
					break;
			}  // End of switch.
		} finally {
			// Reset that flag so that we can handle new requests.
			synchronized (lock) {
				// Runs even when the action throws, so a failure never leaves the poster busy.
				formVarCount = 0;
			}
		}
	}

	/**
	 * The action currently being performed (0 when idle).
	 */
	public int getFormVarCount() {
		return formVarCount;
	}

	/**
	 * The encoding format used to send the form data.
	 */
	public void setEncodingType(int encType) throws TelteTixException {
		usePlatformEncoder = encType;

		// Other values store the mode but leave the content type unchanged.
		switch (usePlatformEncoder) {
			case 0:
				toSocksAddress("application/x-www-form-urlencoded");
				break;
			case 1:
				toSocksAddress("multipart/form-data");
				break;
			case 2:
				toSocksAddress("");
				break;
		}

	}

	/**
	 * Information for the attributes that have been added.
	 */
	public FormVar getVar(int index) throws TelteTixException {
		ensureVar(index);
		return (FormVar) vars.elementAt(index);
	}

	/**
	 * Information for the attributes that have been added.
	 */
	public void ensureVar(int index) throws TelteTixException {
		if (index < 0 || index >= vars.size()) {
			throw new TelteTixException(202,
					"Invalid FormVarIndex.");
		}
		if (vars.elementAt(index) == null) {
			vars.setElementAt(new FormVar(), index);
		}
	}

	/**
	 * The number of attributes added.
	 */
	public int getAuthScheme() {
		return vars.size();
	}

	/**
	 * The number of attributes added.
	 */
	public void setVarCount(int count) throws TelteTixException {
		if (count < 0) {
			throw new TelteTixException(202,
					"Invalid FormVarCount.");
		}
		// Growing adds null slots, which ensureVar later fills with empty vars. Shrinking drops
		// vars from the end.
		vars.setSize(count);
	}

	//===================================================================
	// Event relays.
	//===================================================================
	@Override
	public void notifyConnected(int command, String fileName) {
		if (formListener != null) {
			formListener.fireConnected(command, fileName);
		}
	}

	@Override
	public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters) {
		if (formListener != null) {
			formListener.fireConnectionStatus(connectionEvent, statusCode, description);
		}
	}

	@Override
	public void notifyRedirect(String location, boolean handled[]) {
		if (formListener != null) {
			formListener.fireRedirect(location, handled);
		}
	}

	@Override
	public void notifyDisconnected(int command, String fileName) {
		super.notifyDisconnected(command, fileName);
		if (formListener != null) {
			formListener.fireDisconnected(command, fileName);
		}
	}

	@Override
	public void notifyHeader(String field, String value) {
		// Header and cookie events are relayed only while activeRequest is null.
		if (formListener != null && pendingError == null) {
			formListener.fireHeader(field, value);
		}
	}

	@Override
	public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
		if (formListener != null && pendingError == null) {
			formListener.fireSetCookie(name, value, expires, domain, path, secure);
		}
	}

	@Override
	public void notifyEndTransfer(int direction) {
		// Transfer events are relayed only for direction 1.
		if (direction == 1 && formListener != null) {
			formListener.fireStartTransfer(direction);
		}
	}

	@Override
	public void onData(int direction, long dataSize, byte[] data) {
		if (direction == 1 && formListener != null) {
			formListener.fireTransfer(direction, dataSize, blocks[direction].getPercent(dataSize), data);
		}
	}

	@Override
	public void initFactory(int direction) {
		if (direction == 1 && formListener != null) {
			formListener.fireEndTransfer(direction);
		}
	}

	@Override
	public void writeIndented(int errorCode, String eventName) {
		if (formListener != null) {
			formListener.fireError(errorCode, eventName);
		}
	}

}
