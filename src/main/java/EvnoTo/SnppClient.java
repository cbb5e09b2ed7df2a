/*
 * Sends pages over SNPP, a line-based protocol, on the inherited client connection. Public entry
 * points map to numbered actions run by runAction. Action 1 connects, sending CALL when a caller
 * ID is set; 2 quits; 3 connects and sends the page; 4 clears the fields; 5 sends raw text. Each
 * command goes through toSocksAddress, which sends one line and reads replies until a final one,
 * throwing on an error reply. The action field, under actionLock, allows only one action at a
 * time.
 */
package EvnoTo;

public class SnppClient extends ProtocolClient
{
	public final static int ERR_PROTOCOL = 321;
	public final static int ERR_CONNECTION = 322;
	public final static int ERR_BUSY = 323;
	public final static int ERR_NO_PAGER_ID = 324;

	/**
	 * Code of the running action, 0 when idle; isIdle reads it.
	 */
	public int action = 0;
	/**
	 * Raw text for action 5, set by sendData.
	 */
	private String pendingText = "";

	public String callerId = "";
	public String message = "";
	public String pagerId = "";

	/**
	 * When true, the message goes as one MESS line; otherwise as a DATA block. Set through the
	 * SingleLineMessage option.
	 */
	private boolean singleLine = false;

	private SnppEventListener listener = null;

	public SnppClient(Object eventTarget, Object target)
	{
		super(eventTarget, target);

		if (eventTarget instanceof SnppEventListener)
			listener = (SnppEventListener) eventTarget;

		setEol(ByteConstants.DEFAULT_EOL);
		setLineMode(true);
		try
		{
			// Starts on port 444; any error from setting it is ignored.
			setRemotePort(444);
		}
		catch (TelteTixException e)
		{
		}
		clearFields();
	}
	public void attachEventTarget(Object eventTarget)
	{
		if (eventTarget instanceof SnppEventListener)
			listener = (SnppEventListener) eventTarget;
		super.attachEventTarget(eventTarget);
	}
	public String applyOption(ConfigProperty property)
	{
		if (property.matches("SingleLineMessage"))
		{
			// A query returns the current flag as text; otherwise the flag is set and an empty
			// string returned.
			if (property.isQuery)
				return "" + singleLine;
			singleLine = property.getBoolean();
			return "";
		}
		return super.applyOption(property);
	}
	public void ensureSSLProvider() throws TelteTixException
	{
		startAction(1);
	}
	public void disconnect() throws TelteTixException
	{
		startAction(2);
	}
	public void sendHttpConnect() throws TelteTixException
	{
		startAction(4);
	}
	public void getAuthScheme() throws TelteTixException
	{
		startAction(3);
	}
	/**
	 * Sends cmd and reads replies until a final one. A null cmd skips the status event. A 2xx
	 * reply other than 214, or a 3xx, 8xx or 9xx reply, returns. Any other first digit, or an
	 * empty reply, throws ERR_PROTOCOL. For example, a 214 followed by a 250 returns after the
	 * second reply.
	 */
	public void toSocksAddress(String cmd) throws TelteTixException
	{
		if (cmd != null)
			onStatus(0, cmd);
		sendCommand(cmd, "\r\n");
		while (true)
		{
			boolean error = false;
			onStatus(1, super.response);
			if (super.response.length() > 0)
			{
				// 1xx and 214 replies are followed by more lines
				switch (super.response.charAt(0))
				{
					case '1':
						break;
					case '2':
						if (super.response.startsWith("214") == false)
							return;
						break;
					case '3':
						return;
					case '8':
					case '9':
						return;
					default:
						error = true;
				}
			}
			else
				error = true;

			if (error)
				throw new TelteTixException(ERR_PROTOCOL, "SNPP protocol error. " + super.response + '.');
			// Blocks for the next reply line before checking again.
			waitForResponse();
		}
	}
	private void sendSocks5Greeting() throws TelteTixException
	{
		String cmd;
		// Without a pager ID, ERR_NO_PAGER_ID is thrown before anything is sent.
		if (pagerId.length() == 0)
			throw new TelteTixException(ERR_NO_PAGER_ID, "Please specify a pagerId.");
		cmd = "PAGE " + pagerId;
		toSocksAddress(cmd);
		if (singleLine)
		{
			cmd = "MESS " + message;
			toSocksAddress(cmd);
		}
		else
		{
			toSocksAddress("DATA");
			// Dot-stuffs the body: a leading dot and every dot after a newline are doubled, then
			// CRLF and a lone dot end the block. For example, the message .x becomes ..x followed
			// by CRLF and a dot.
			cmd = (message.startsWith(".") ? "." : "") + message.replace("\n.", "\n..") + "\r\n.";
			toSocksAddress(cmd);
		}
		toSocksAddress("SEND");
	}
	private void clearFields()
	{
		pagerId = "";
		message = "";
		callerId = "";
		pendingText = "";
	}
	private void connectToServer() throws TelteTixException
	{
		// Does nothing when already connected.
		if (!isConnected())
		{
			onStatus(2, "Connecting to SNPP server.");
			waitIdle();
			try
			{
				// The first exchange passes a null command, so it sends no status event for it.
				toSocksAddress(null);
				if (callerId.length() > 0)
				{
					String cmd = "CALL " + callerId;
					toSocksAddress(cmd);
				}
			}
			catch (TelteTixException e)
			{
				// On any failure, the connection is forced down, errors from that are ignored, and
				// the original error is rethrown.
				try
				{
					forceDisconnect();
				}
				catch (TelteTixException e2)
				{
				}
				throw e;
			}
		}
	}
	private void forceDisconnect() throws TelteTixException
	{
		if (isConnected())
		{
			try
			{
				onStatus(2, "Forcing disconnection from SNPP server.");
				toSocksAddress("QUIT");
			}
			finally
			{
				// open(false) runs in finally, so it follows QUIT even when QUIT throws.
				open(false);
			}
		}
	}
	public boolean isIdle()
	{
		return action == 0;
	}
	public void startAction(int value) throws TelteTixException
	{
		runAction(value);
	}
	private void runAction(int i) throws TelteTixException
	{
		// Action 0 interrupts without the busy check.
		if (i == 0)
		{
			interruptAction();
			return;
		}
		synchronized (actionLock)
		{
			// The check and the claim happen under one lock, so two actions cannot start together;
			// the second caller gets ERR_BUSY.
			if (action != 0)
				throw new TelteTixException(ERR_BUSY, "Busy performing current action.");
			reset();
			action = i;
		}
		try
		{
			switch (i)
			{
				case 1:
					connectToServer();
					break;
				case 2:
					forceDisconnect();
					break;
				case 3: // send
					connectToServer();
					sendSocks5Greeting();
					break;
				case 4:
					clearFields();
					break;
				case 5:
					if (pendingText.length() > 0)
						toSocksAddress(pendingText);
					break;
			}
		}
		finally
		{
			synchronized (actionLock)
			{
				try
				{
					if (pendingError != null)
					{
						// For error 201 the connection is closed before the pending error is
						// thrown; errors from closing are ignored.
						if (pendingError.errorCode == 201)
						{
							try
							{
								closeConnection(false, false);
							}
							catch (TelteTixException e)
							{
							}
						}
						throwPendingError();
					}
				}
				finally
				{
					// Resets to idle even when an error is thrown, so later actions are not
					// refused as busy.
					action = 0;
					endAction();
				}
			}
		}
	}
	public String getResponseText()
	{
		return responseText;
	}
	public void sendCommand(String cmd) throws TelteTixException
	{
		try
		{
			writeCommand(cmd);
		}
		catch (TelteTixException e)
		{
			throw e;
		}
	}
	/**
	 * Returns the remote port.
	 */
	public int sendSocks4aConnect()
	{
		return remotePort;
	}
	/**
	 * Sets the remote port.
	 */
	public void setTimeout2(int newTimeout) throws TelteTixException
	{
		setRemotePort(newTimeout);
	}
	public void setPagerId(String newPagerId)
	{
		pagerId = (newPagerId != null) ? newPagerId : "";
	}
	public void setMessage(String newMessage)
	{
		message = (newMessage != null) ? newMessage : "";
	}
	public void setCallerId(String newCallerId)
	{
		callerId = (newCallerId != null) ? newCallerId : "";
	}
	public void sendData(String value) throws TelteTixException
	{
		// Stores the text, with null treated as empty, and sends it as a command through action 5;
		// empty text sends nothing.
		pendingText = (value != null) ? value : "";
		runAction(5);
	}
	public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters)
	{
		if (listener != null)
			listener.fireConnectionStatus(connectionEvent, statusCode, description);
	}
	public void notifyConnected(int connStatusCode, String description)
	{
		// Code 0 reports a status line; any other code is reported as ERR_CONNECTION.
		if (connStatusCode == 0)
			onStatus(2, "Connected.");
		else
			reportError(new TelteTixException(ERR_CONNECTION, "Error communicating with server."));
	}
	public void notifyDisconnected(int statusCode, String message)
	{
		if (statusCode == 0)
			onStatus(2, "Disconnected.");
		else
			reportError(new TelteTixException(ERR_CONNECTION, "Error communicating with server."));
	}
	/**
	 * Forwards the status trail; in this class, direction 0 carries a sent command, 1 a reply and
	 * 2 a client note.
	 */
	public void onStatus(int direction, String processingInstruction)
	{
		if (listener != null)
			listener.firePITrail(direction, processingInstruction);
	}
	public void writeIndented(int type, String message)
	{
		if (listener != null)
			listener.fireError(type, message);
	}
}
