/*
 * Sends a message with file attachments as MIME through the parent client. The body text is kept
 * in part 0 of a MimeMultipart encoder, and attachments are appended as further parts when the
 * message is encoded. ensureSSLProvider claims actionType under lock and encodes once, which sets
 * busy so attachments and the body can no longer change. It then runs the parent's action 3, and
 * finally clears busy, deletes any temporary file and calls the parent's action 2. The parent's
 * transfer callbacks are passed on to an optional TransferEventListener.
 */
package EvnoTo;

import java.io.File;
import java.util.Vector;

public class MimeMessage extends SmtpClient {

    /**
     * Null when the constructor's listener is not a TransferEventListener, and then every event is
     * dropped.
     */
    private TransferEventListener listener6;

    /**
     * 0 when idle and 1 during a send; it is claimed and cleared under lock.
     */
    private int actionType = 0;
    private MimeMultipart encoder;
    /**
     * Text the encoder gives after encoding; sendSocks4aConnect appends it to the parent's output.
     */
    private String encodedText = "";
    /**
     * Set once the body is encoded and cleared when the send ends; while it is set, body and
     * attachment changes fail with 166.
     */
    private boolean busy = false;
    private File tempFile = null;

    public Vector attachments = new Vector();


    public MimeMessage(Object eventListener, Object target) 
    {
        super(eventListener, target);

        if (eventListener instanceof TransferEventListener) {
            listener6 = (TransferEventListener) eventListener;
        }
        
        // Part 0, added here, holds the message body text; an error while adding it is ignored.
        encoder = new MimeMultipart(null, target);
        
        encoder.isJdkAtLeast(1000);
        try {
            encoder.parts.add(new MimePart());
        }
        catch (TelteTixException e) {}
    }
    
    public void toSocksAddress(String filename) throws TelteTixException 
    {
        if (busy) {
            throw new TelteTixException(166, "Busy performing current action.");
        }
        // Adds a file attachment named by the path, with its other fields empty.
        addAttachment(new Attachment(filename, "", null, ""));
    }

    public void ensureSSLProvider() throws TelteTixException 
    {
        performAction2(1);  
    }
    
    public void interruptOp() throws TelteTixException 
    {
        performAction2(0);  
    }
    
    public boolean sendHttpConnect() 
    {
        return actionType == 0;
    }
    
    public int getAuthScheme() 
    {
        return actionType;    
    }
    
    public boolean sendHttpConnectWithAuth() 
    {
        return true;
    }

    public void sendSocks4Connect() throws TelteTixException
    {
        if (!busy) {
            // Encodes only when not already busy; sendHttpConnectWithAuth always returns true, so
            // this path always encodes through a temporary file.
            encodeBody(sendHttpConnectWithAuth());
        }
    }
    
    public void parseHeaders(String boundary) throws Exception 
    {
        encoder.setBoundary(boundary);
    }

    private void encodeBody(boolean useLargeFileMode) throws TelteTixException
    {
        if (busy) {
            throw new TelteTixException(166, "Busy performing current action.");
        }
        
        // Attachments are added after setPartCount(1), in index order; runAction puts an empty
        // Attachment in any null slot.
        encoder.setPartCount(1);
                
        Vector parts = encoder.parts;
        
        for (int i = 0; i < sendSocks5Greeting(); i++) {
            Attachment att = runAction(i);
            parts.add(att);
        }
        
        if (sendSocks5Greeting() > 0) {
            if (useLargeFileMode) {
                // Large messages are encoded into a temporary file instead of memory
                tempFile = RecordingSession.factory.createTempFile();
                
                encoder.setData(StringUtil.stringToBytes(tempFile.getAbsolutePath()));
                encoder.perform(3);
                encodedText = encoder.getDisposition();
                
                // The parent's setMessageFile is called directly because the override here would
                // rewrite part 0, and would throw after busy is set.
                super.setMessageFile("\r\nThis is a message encoded in MIME format.\r\n\r\n");
                setMessageSourceFile(tempFile.getAbsolutePath());
            }
            else {
                encoder.saveToBytes();
                encodedText = encoder.getDisposition();
                
                // In memory, the encoded data is decoded with the codec's charset and placed after
                // the MIME preamble.
                super.setMessageFile("\r\nThis is a message encoded in MIME format.\r\n\r\n" + StringUtil.decode(encoder.getData(), codec.getCharset()));
            }
        }
        else {
            encodedText = "";
            // With no attachments, the plain body text is the message, no source file is used and
            // no extra text is appended.
            super.setMessageFile(sendSocks5Auth());
            super.setMessageSourceFile(""); 
        }
        
        // Set only after encoding succeeds, so a failed encode leaves the message open to changes.
        busy = true;
    }

    /**
     * Code 0 interrupts and code 1 runs a send, throwing 166 if one is running; any other code
     * does nothing.
     */
    private void performAction2(int actionCode) throws TelteTixException 
    {
        switch (actionCode) {
        case 0:
            interrupt();
            break;
        case 1:
            synchronized (lock) {
                if (this.actionType != 0) {
                    throw new TelteTixException(166, "Busy performing current action.");
                }
                reset();
                this.actionType = actionCode;
            }
            
            try {
                sendSocks4Connect();
                super.performAction(3);
            }
            finally {
                // Cleanup always runs: a temporary file that cannot be deleted is reported as 304
                // without being thrown, and the action is cleared under lock.
                busy = false;
                
                if (tempFile != null) {
                    try {
                        if (!tempFile.delete()) {
                            reportError(new TelteTixException(304, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
                        }
                    }
                    catch (Exception exception) { 
                        reportError(new TelteTixException(304, "Could not delete temporary file \"" + tempFile.getName() + "\"."));
                    }
                    tempFile = null;
                }
                
                synchronized (lock) {
                    actionType = 0;
                    super.performAction(2);
                }
            }
        }
    }

    
    public String sendSocks4aConnect() 
    {
        return super.sendSocks4aConnect() + encodedText;
    }

    public Attachment runAction(int index) throws TelteTixException 
    {
        // Throws 202 for an index outside the list.
        checkAttachmentIndex(index);
        return (Attachment) attachments.elementAt(index);
    }
    
    public void checkAttachmentIndex(int index) throws TelteTixException 
    {
        if (index < 0 || index >= attachments.size()) {
            throw new TelteTixException(202, "Invalid FileAttachmentIndex.");
        }
        if (attachments.elementAt(index) == null) {
            attachments.setElementAt(new Attachment(), index);
        }
    }

    public int sendSocks5Greeting() 
    {
        return attachments.size();
    }
    
    public void addAttachment(Attachment a) 
    {
        attachments.add(a); 
    }
    
    public void removeAttachment(int index) 
    {
        // Vector throws ArrayIndexOutOfBoundsException for an index outside the list.
        attachments.removeElementAt(index); 
    }

    public String sendSocks5Auth() 
    {
        try {
            // The body is decoded from part 0 with the codec's charset; "" is returned if the part
            // cannot be read.
            return StringUtil.decode(encoder.getPartRawData(0), codec.getCharset());
        }
        catch (TelteTixException exception) {
            return "";    
        }
    }
    
    public void setMessageFile(String data) throws TelteTixException 
    {
        if (busy) {
            throw new TelteTixException(166, "Busy performing current action.");
        }
        
        // With a charset set, part 0 gets encoding mode 0 and a charset parameter; without one it
        // gets mode 1, and null data is stored as empty bytes.
        if (codec.getCharset().length() != 0) {
            encoder.setPartEncodingMode(0, 0);
            encoder.setPartEncoding(0, "charset=\"" + codec.getCharset() + "\"");
        } 
        else {
            encoder.setPartEncodingMode(0, 1);
        }
        encoder.setPartContentType(0, "text/plain");
        encoder.setPartData(0, (data == null ? ByteConstants.EMPTY_BYTES : codec.encode(data)));
    }
    
    public void notifyConnectionStatus(String connectionEvent, int statusCode, String description, String data) 
    {
        if (listener6 != null) {
            listener6.fireConnectionStatus(connectionEvent, statusCode, description);
        }
    }
    
    public void onStatus(int statusCode, String description) 
    {
        if (listener6 != null) {
            listener6.firePITrail(statusCode, description);
        }
    }
    
    public void isJdkAtLeast(int direction) 
    {
        if (listener6 != null) {
            listener6.fireStartTransfer(direction);
        }
    }
    
    public void onData(int direction, long position, byte[] data) 
    {        
        if (listener6 != null) {
            // The percentage comes from the progress block for the direction, so the direction
            // must be a valid index into blocks.
            listener6.fireTransfer(direction, position, ((ProtocolClient) this).blocks[direction].percentDone(position));
        }
    }
    
    public void initFactory(int direction) 
    {
        if (listener6 != null) {
            listener6.fireEndTransfer(direction);
        }
    }
    
    public void writeIndented(int errorCode, String description) 
    {
        if (listener6 != null) {
            listener6.fireError(errorCode, description);
        }
    }
}
