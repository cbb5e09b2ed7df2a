package MiteRex;

import java.io.File;
import java.util.Vector;

public class MimeMailer extends SmtpClient {

    // Fields.
    private int state;
    private File tempFile;
    private boolean busy;
    private MimeEncoder message;
    public Vector attachments;
    private MailEventListener listener;
    private String encodedBody;

    // Properties.
    
    /**
     * <p>The contents of a message.</p>
     * @return the current value of the property
     */
    public String getDecodedBody() {
        try {
            return StringUtil.decode(message.getPartData(0), headerCodec.getCharset());
        }
        catch (ControlException e) {
            // Any ControlException while reading part 0 gives an empty body.
            return "";
        }
    }
    
    /**
     * <p>The contents of a message.</p>
     * @param string a new value for the property
     * @throws ControlException if an error occurs
     */
    public void setBody(String string) throws ControlException  {          
        if (busy) {
            throw new ControlException(166, "Busy performing current action.");
        }
        // A non-empty charset gives encoding 0 with a charset parameter. An empty charset gives
        // encoding 1 without one.
        if (headerCodec.getCharset().length() != 0) {
            message.setPartEncodingIndex(0, 0);
            message.setPartContentTypeParams(0, "charset=\"" + headerCodec.getCharset() + "\"");
        }
        else {
            message.setPartEncodingIndex(0, 1);                    
        }
        message.setPartContentType(0, "text/plain");
        // A null body is stored as empty bytes, not rejected.
        message.setPartData(0, (string == null) ? ProtocolBase.EMPTY_BYTES : headerCodec.readContent(string));
    }

    /**
     * <p>The number of attachments.</p>
     * @return the current value of the property
     */
    public int getAttachmentCount() {
        return attachments.size();
    }    

    /**
     * <p>Whether no action is in progress.</p>
     * @return true if the object is idle
     */
    public boolean isIdle() {
        return state == 0;
    }

    /**
     * <p>The current state of the object.</p>
     * @return the current value of the property
     */
    public int getState() {
        return state;
    }
    
    /**
     * <p>The current mail message.</p> 
     * @return the current value of the property
     */    
    public String getOtherHeaders() {
        // encodedBody is filled by buildMimeMessage only when there are attachments. Otherwise it
        // is empty and adds nothing.
        return super.getOtherHeaders() + encodedBody;
    }
    
    // Methods.
    
    public MimeMailer(Object eventListener, Object settings) {
        super(eventListener, settings);
        this.state = 0;
        this.message = new MimeEncoder(null, settings);
        this.encodedBody = "";
        this.busy = false;
        this.tempFile = null;
        this.attachments = new Vector();
        
        // If the listener is not a MailEventListener it stays null, and every event method below
        // does nothing.
        if (eventListener instanceof MailEventListener) {
            listener = (MailEventListener) eventListener;
        }

        // Part 0 is created here for the body. Attachments are appended after it when the message
        // is built.
        message.setMaxParts(1000);
        try {
            message.parts.add(new MimePart());
        }
        catch (ControlException ignore) {}
    }
    
    /**
     * <p>Whether MIME formatting is in use.</p>
     * @return whether MIME formatting is in use
     */
    public boolean isMimeEnabled() {
        return true;
    }
    
    /**
     * <p>Adds an attachment created from the given value.</p>
     * @param message the value the attachment is created from
     * @throws ControlException if an action is in progress
     */
    public void sendText2(String message) throws ControlException {
        if (busy) {
            throw new ControlException(166, "Busy performing current action.");
        }
        // The text becomes a new attachment. It does not change the message body.
        AttachmentPart ap = new AttachmentPart(message, "", null, "");
        addAttachment(ap);
    }
    
    /**
     * <p>Send the message.</p>
     * @throws ControlException
     */
    public void send() throws ControlException {
        runMailAction(1); // SEND
    }

    /**
     * <p>Cancel the current object action.</p>
     * @throws ControlException
     */
    public void cancel() throws ControlException {
        runMailAction(0);
    }

    /**
     * <p>Prepare the message contents based on the provided text and files.</p>
     * @throws ControlException
     */
    public void prepareMessage() throws ControlException {
        // Build the MIME message needed by the protocols.
        if (!busy) {
            buildMimeMessage(isMimeEnabled());
        }
    }
    
    /**
     * <p>Passes the given headers to the MIME encoder.</p>
     * @param header the headers
     * @throws java.lang.Exception if an error occurs
     */    
    public void setMessageHeader(String header) throws Exception {
        message.setFileName(header);
    }

    private void buildMimeMessage(boolean useFile) throws ControlException {
        if (busy) {
            throw new ControlException(166, "Busy performing current action.");
        }
        // Part 0 holds the body, so truncating to one part drops the attachments added by an
        // earlier build before they are appended again.
        message.truncateParts(1); 
        Vector parts = message.parts;
                    
        for (int i = 0; i < getAttachmentCount(); i++) {
            parts.add(getAttachment(i));
        }
        if (getAttachmentCount() > 0) {
            // isMimeEnabled always returns true in this class, so the encoded message is written
            // to a temporary file here.
            if (useFile) {
                tempFile = ParserBase.tempFiles.createTempFile();
                message.setMessageBytes(StringUtil.toBytes(StringUtil.normalizePath(tempFile.getAbsolutePath())));
                message.perform(3);
                encodedBody = message.getFileName();
                // With attachments, the plain body is only a MIME preamble. The encoded parts are
                // taken from the message file.
                setContentName("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                setInputFile(tempFile.getAbsolutePath());
            }
            else {
                message.decodeBytes();
                encodedBody = message.getFileName();
                String charset = headerCodec.getCharset();
                setContentName("\r\nThis is a message encoded in MIME format.\r\n\r\n" 
                    + StringUtil.decode(message.getMessageBytes(), charset));
            } 
        }
        else {
            setContentName(getDecodedBody());
            // Clears any message file left by an earlier build that had attachments.
            setInputFile("");
            encodedBody = "";
        }
        // Set only after a successful build. It blocks setBody, sendText2 and further builds until
        // the finally block in performAction clears it.
        busy = true;
    }

    /**
     * <p>Perform the specified action.</p>
     * @param action use 0 for Cancel, 1 for Send
     * @throws ControlException if an error occurs
     */
    private void runMailAction(int action) throws ControlException {
        // Cancel skips the lock and the busy check so it can interrupt a send in progress. Codes
        // other than 0 and 1 are ignored.
        if (action == 0) { // CANCEL
            abortAndClose();
            return;
        }
        if (action != 1) { // SEND
            return;
        }
        // State is checked and set under the lock so only one send runs at a time; a second send
        // while one is active fails with error 166.
        synchronized (lock) {
            if (state != 0) {
                throw new ControlException(166, "Busy performing current action.");
            }
            clearState();
            this.state = action;
        }
        try {
            prepareMessage();
            performAction(3);
        }        
        finally {
            busy = false;
            if (tempFile != null) {
                try {
                    if (!tempFile.delete()) {
                        reportError(new ControlException(304, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
                    }
                }
                catch (Exception ignore) {
                    // A failed delete is reported as error 304 instead of thrown, so the state
                    // still returns to idle.
                    reportError(new ControlException(304, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
                }
                tempFile = null;
            }
            synchronized (lock) {
                state = 0; // IDLE
                performAction(2);
            }
        } 
    }
    
    // MimeParts collection.
    
    /**
     * <p>An AttachmentPart.</p>
     * @param idx index of the AttachmentPart that this element identifies
     * @return an AttachmentPart
     * @throws ControlException if an error occurs
     */
    public AttachmentPart getAttachment(int idx) throws ControlException {
        ensureAttachment(idx);
        return (AttachmentPart) attachments.elementAt(idx); 
    }
    
    /**
     * <p>Used internally to instantiate an attachment object.</p>
     * @param idx index of an AttachmentPart that this element identifies
     * @throws ControlException if an error occurs
     */
    public void ensureAttachment(int idx) throws ControlException { 
        if (idx < 0 || idx >= attachments.size()) {
            throw new ControlException(202, "Invalid FileAttachmentIndex.");
        }
        // Empty slots are filled with a blank AttachmentPart, so getAttachment never returns null
        // for an index in range.
        if (attachments.elementAt(idx) == null) {
            attachments.setElementAt(new AttachmentPart(), idx);
        }
    }
    
    /**
     * <p>Adds an attachment to the attachments vector.</p>
     * @param attachment an AttachmentPart to add to the internal vector
     */
    public void addAttachment(AttachmentPart attachment) {
        attachments.add(attachment);
    }

    /**
     * <p>Removes an attachment from the attachments vector.</p>
     * @param idx index of an attachment to remove
     */
    public void removeAttachment(int idx) {
        // No bounds check here. A bad index throws Vector's ArrayIndexOutOfBoundsException instead
        // of error 202.
        attachments.removeElementAt(idx);
    }

    /**
     * <p>Forwards a connection status to the event listener.</p>
     * @param connectionEvent the connection event
     * @param statusCode the status code
     * @param description the status description
     * @param intermediaryAddr not used
     */
    public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String intermediaryAddr) {
        if (listener != null) {
           // intermediaryAddr is not passed to the listener.
           listener.fireConnectionStatus(connectionEvent, statusCode, description);
        }
    }

    /**
     * <p>Forwards a protocol trail entry to the event listener.</p>
     * @param statusCode the direction or code of the entry
     * @param message the text of the entry
     */
    public void onStatus(int statusCode, String message) {
        if (listener != null) {
           listener.firePITrail(statusCode, message);
        }
    }

    /**
     * <p>Fired immediately before a transfer begins.</p>
     * @param idx The index of the transfer beginning.
     */
    public void onProgress(int idx) {
        if (listener != null) {
            listener.fireStartTransfer(idx);
        }
    }

    /**
     * <p>This event is fired when data is transferred.</p>
     * @param idx The index of the transfer.
     * @param bytesTransferred The number of bytes transferred so far.
     * @param text Not used; the data is read from the part at the given index.
     */
    public void onData(int idx, long bytesTransferred, byte[] text) {
        if (listener != null) {
            // The text argument is ignored. The chunk is read from the reader at the same index.
            listener.fireTransfer(idx, bytesTransferred, parts[idx].percentOf(bytesTransferred));
        }
    }

    /**
     * <p>Fired immediately after a transfer completes.</p>
     * @param idx The index of the transfer ending.
     */
    public void onEnd(int idx) {
        if (listener != null) {
            listener.fireEndTransfer(idx);
        }
    }

    /**
     * <p>This event is fired when an error occurs on the control.</p>
     * @param errorCode A code indicating the error condition.
     * @param description A description of the error condition.
     */
    public void fireError(int errorCode, String description) {
        if (listener != null) {
            listener.fireError(errorCode, description);
        }
    }
}
