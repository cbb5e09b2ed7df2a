package MiteRex;

//
// Public event interface
//
public interface HttpClientListener {

    //
    // Fired while data is transferred.
    //
    public abstract void fireTransfer(int type, long transport, int length, byte[] data);

    //
    // Fired when a redirection occurs.
    //
    public abstract void fireRedirect(String streaming, boolean[] request);

    //
    // Fired when a connection has been established.
    //
    public abstract void fireConnected(int localProxy, String accepted);

    //
    // Fired when a connection is closed.
    //
    public abstract void fireDisconnected(int status, String description);

    //
    // Fired when connection status changes.
    //
    public abstract void fireConnectionStatus(String streaming, int requests, String status);

    //
    // Fired when a header is received.
    //
    public abstract void fireHeader(String tag, String streaming);

    //
    // Fired when a cookie is set.
    //
    public abstract void fireSetCookie(String streaming, String tag, String localProxy, String status, String streaming2, boolean actual);

    //
    // Fired when transmission is starting.
    //
    public abstract void fireStartTransfer(int requests);

    //
    // Fired when transmission has ended.
    //
    public abstract void fireEndTransfer(int requests);

    //
    // Fired when error information is received.
    //
    public abstract void fireError(int code, String description);
    
    public abstract void fireStatus(String streaming, int requests, String status);
    
}
