package EvnoTo;

/**
 * MimeMessage forwards transfer events here. In the FileSocket events, direction 0 is outgoing
 * data and 1 is incoming.
 */
public interface TransferEventListener {
    /**
     * Fired when a connection status changes.
     */
    public void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    /**
     * Fired when information about an error is received.
     */
    public void fireError(int errorCode, String description);

    /**
     * Fired for every line of the protocol trail.
     */
    public void firePITrail(int direction, String statusLine);

    /**
     * Fired right before a message transfer begins.
     */
    public void fireStartTransfer(int direction);

    /**
     * Fired as text is transferred.
     */
    public void fireTransfer(int direction, long bytesTransferred, int percentTransferred);    

    /**
     * Fired when a message transfer ends.
     */
    public void fireEndTransfer(int direction);
}
