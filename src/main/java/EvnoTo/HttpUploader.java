/*
 * Builds a multipart/form-data upload and sends it over the inherited HTTP connection. Callers
 * fill fileVars and formVars. Action 1 then copies each entry into the MimeMultipart request,
 * writes the encoded body to a temporary file, points the connection at that file and runs the
 * superclass action. Action 2 empties both lists instead. The action field, guarded by actionLock,
 * lets only one action run at a time. Connection callbacks go to a FormEventListener when the
 * event target is one.
 */
package EvnoTo;

import java.io.File;
import java.util.Vector;

public class HttpUploader extends HttpConnection
{
	/**
	 * Error code runAction throws when another action is still running.
	 */
	public static final int ERR_BUSY = 532;

	/**
	 * Code of the running action, 0 when idle; runAction reads and writes it under actionLock.
	 */
	private int action = 0;

	public Vector fileVars = new Vector();
	public Vector formVars = new Vector();
	public MimeMultipart request;
	/**
	 * Set only when the event target implements FormEventListener; while it is null, every notify
	 * method here does nothing.
	 */
	private FormEventListener listener;
	public HttpUploader(Object eventTarget, Object target)
	{
		super(eventTarget, target);
		if (eventTarget instanceof FormEventListener)
			listener = (FormEventListener) eventTarget;
		request = new MimeMultipart(null, target);
		request.newlineBeforeBoundary = false;
		request.isJdkAtLeast(-1);
	}
	public String applyOption(ConfigProperty property) throws TelteTixException
	{
		// The multipart request handles DontFoldHeaders; the superclass handles every other
		// option.
		if (property.matches("DontFoldHeaders"))
			return request.applyOption(property);
		return super.applyOption(property);
	}
	/**
	 * Queues a file part named n that reads from path v; setFilePath makes the last element of v
	 * the part's file name.
	 */
	public void setAttribute(String n, String v) throws TelteTixException
	{
		MimeFilePart part = new MimeFilePart(n, v, null);
		fileVars.add(part);
	}
	public void addFormVar(String n, String v) throws TelteTixException
	{
		FormVar var = new FormVar(n, v);
		formVars.add(var);
	}
	/**
	 * Action 0 interrupts whatever is running, without taking the lock or checking the busy state.
	 */
	public void interruptOp() throws TelteTixException
	{
		execute(0);
	}
	/**
	 * Runs action 2, which clears both lists before the superclass action.
	 */
	public void ensureSSLProvider() throws TelteTixException
	{
		execute(2);
	}
	public void sendHttpConnect() throws TelteTixException
	{
		execute(1);
	}
	/**
	 * Sets the URL to s, then runs the upload action.
	 */
	public void writeText(String s) throws TelteTixException
	{
		setUrl(s);
		execute(1);
	}
	public FormVar getFormVar(int i) throws TelteTixException
	{
		ensureFormVar(i);
		return (FormVar) formVars.elementAt(i);
	}
	/**
	 * Valid indexes run from 0 to size minus one; any other index throws code 202. A null slot,
	 * left when setFormVarCount grows the vector, is replaced with an empty FormVar, so getFormVar
	 * never returns null.
	 */
	public void ensureFormVar(int i) throws TelteTixException
	{
		if ((i < 0) || (i >= formVars.size()))
		throw new TelteTixException(202, "Invalid FormVarIndex.");
		if (formVars.elementAt(i) == null)
			formVars.setElementAt(new FormVar(), i);
	}
	/**
	 * Returns the number of form variables, counting null slots not yet filled.
	 */
	public int getAuthScheme()
	{
		return formVars.size();
	}
	private void setFormVarCount(int i) throws TelteTixException
	{
		if (i < 0)
			throw new TelteTixException(202, "Invalid FormVarCount.");
		// setSize pads with nulls, which ensureFormVar fills later, or truncates from the end.
		formVars.setSize(i);
	}
	public void addFormVar(FormVar v)
	{
		formVars.add(v);
	}
	public void removeFormVar(int i)
	{
		formVars.removeElementAt(i);
	}
	public MimeFilePart getFileVar(int i) throws TelteTixException
	{
		ensureFileVar(i);
		return (MimeFilePart) fileVars.elementAt(i);
	}
	public void ensureFileVar(int i) throws TelteTixException
	{
		if ((i < 0) || (i >= fileVars.size()))
		throw new TelteTixException(202, "Invalid FileVarIndex.");
		if (fileVars.elementAt(i) == null)
			fileVars.setElementAt(new MimeFilePart(), i);
	}
	/**
	 * Returns the number of file variables.
	 */
	public int sendSocks4Connect()
	{
		return fileVars.size();
	}
	/**
	 * Unlike setFormVarCount, growing adds real empty parts at once: a count of 3 on a list of 1
	 * appends two new MimeFilePart objects.
	 */
	private void setFileVarCount(int i) throws TelteTixException
	{
		if (i < 0)
			throw new TelteTixException(202, "Invalid FileVarCount.");
		if (i > fileVars.size())
		{
			for (int j = fileVars.size(); j < i; j++)
				fileVars.add(new MimeFilePart());
		}
		else
			fileVars.setSize(i);
	}
	public void addFileVar(MimeFilePart v)
	{
		fileVars.add(v);
	}
	public void removeFileVar(int i)
	{
		fileVars.removeElementAt(i);
	}
	/**
	 * Returns the code of the running action, 0 when idle.
	 */
	public int sendSocks5Command()
	{
		return action;
	}
	public void execute(int what) throws TelteTixException
	{
		runAction(what);
	}
	private void runAction(int i) throws TelteTixException
	{
		// Interrupt skips the busy check, so it works while another action runs.
		if (i == 0)
		{
			interruptAction();
			return;
		}
		File temp = null;
		synchronized (actionLock)
		{
			// The check and the claim happen under one lock, so two callers cannot both start; the
			// second gets ERR_BUSY.
			if (action != 0)
				throw new TelteTixException(ERR_BUSY, "Busy performing current action.");
			reset();
			action = i;
		}
		try
		{
			switch (i)
			{
				case 1: {
					request.perform(5);
					int fc = getAuthScheme();
					int ffc = sendSocks4Connect();
					Vector parts = request.parts;
					// Each form variable's value is encoded into its data, and its charset and
					// content type are cleared before it joins the request parts.
					for (int j = 0; j < fc; j++)
					{
						FormVar fv = getFormVar(j);
						fv.setData(StringUtil.encode(fv.value));
						fv.setEncodingType(0);
						fv.setCharset("");
						fv.setPartContentType("");
						parts.add(fv);
					}
					int j;
					// File variables follow the form variables, each sent as
					// application/octet-stream.
					for (j = 0; j < ffc; j++)
					{
						MimePart fp = getFileVar(j);
						fp.setPartContentType("application/octet-stream");
						fp.setEncodingType(4);
						fp.setCharset("");
						parts.add(fp);
					}
					// With no variables, no body file is built and the superclass action runs
					// without one.
					if (fc + ffc > 0)
					{
						// The encoded body goes to a temporary file whose path becomes the
						// connection's input file. The boundary in Content-Type comes from the
						// same request, so it matches the body.
						temp = RecordingSession.tempFiles.createTempFile();
						request.setData(StringUtil.encode(temp.toString()));
						request.perform(3);
						setContentType("multipart/form-data; boundary=\"" + request.getBoundary() + '\"');
						setInputFilePath(temp.toString());
					}
					super.execute(2);
					break;
				}
				case 2: {
					setFormVarCount(0);
					setFileVarCount(0);
					super.execute(4);
					break;
				}
			}
		}
		finally
		{
			// The temporary file is removed whether or not the upload succeeded; an exception
			// while deleting is reported as error 304, not thrown.
			if (temp != null)
			{
				try
				{
					temp.delete();
				}
				catch (Exception e)
				{
					reportError(new TelteTixException(304, "Could not delete temporary file \"" + temp.getName() + "\"."));
				}
			}
			synchronized (actionLock)
			{
				try
				{
					// A pending error is thrown here; for code 201 the connection is closed first
					// and any close error is dropped. Because this runs in finally, the throw
					// replaces any exception from the try block.
					if (pendingError != null)
					{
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
					// Resets to idle even when throwPendingError throws, so the next action is not
					// refused as busy.
					action = 0;
					endAction();
				}
			}
		}
	}
	public void notifyConnected(int connStatusCode, String description)
	{
		if (listener != null)
			listener.fireConnected(connStatusCode, description);
	}
	public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String parameters)
	{
		if (listener != null)
			listener.fireConnectionStatus(connectionEvent, statusCode, description);
	}
	public void notifyRedirect(String location, boolean[] accept)
	{
		if (listener != null)
			listener.fireRedirect(location, accept);
	}
	public void notifyDisconnected(int statusCode, String message)
	{
		super.notifyDisconnected(statusCode, message);
		if (listener != null)
			listener.fireDisconnected(statusCode, message);
	}
	public void writeIndented(int type, String message)
	{
		if (listener != null)
			listener.fireError(type, message);
	}
	/**
	 * Header and cookie events stop once an error is pending.
	 */
	public void notifyHeader(String field, String value)
	{
		if ((listener != null) && (pendingError == null))
			listener.fireHeader(field, value);
	}
	public void notifySetCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
		if ((listener != null) && (pendingError == null))
			listener.fireSetCookie(name, value, expires, domain, path, secure);
	}
	/**
	 * A total of 0 reports upload progress 0; any other total fires a start-of-transfer event.
	 */
	public void isJdkAtLeast(int totalsize)
	{
		if (listener != null)
			if (totalsize == 0)
				listener.fireUploadProgress(0);
			else
				listener.fireStartTransfer(totalsize);
	}
	/**
	 * The tracker for the given direction supplies the percentage. Direction 0 reports upload
	 * progress only; other directions get a transfer event with the bytes.
	 */
	public void onData(int direction, long partlength, byte[] b)
	{
		if (listener != null)
		{
			int percentdone = blocks[direction].percentDone(partlength);
			if (direction == 0)
				listener.fireUploadProgress(percentdone);
			else
				listener.fireTransfer(direction, partlength, percentdone, b);
		}
	}
	/**
	 * Mirrors isJdkAtLeast: a total of 0 reports 100 percent upload progress, and any other total
	 * fires an end-of-transfer event.
	 */
	public void initFactory(int totalsize)
	{
		if (listener != null)
			if (totalsize == 0)
				listener.fireUploadProgress(100);
			else
				listener.fireEndTransfer(totalsize);
	}
}
