/*
 * Callbacks an HTTP transfer reports to: connection changes, the status line, headers, cookies,
 * redirects, the start, progress and end of a transfer, and errors.
 */
package MiteRex;

public interface HttpTransferListener {
    void fireConnected(int statusCode, String description);

    void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    void fireDisconnected(int statusCode, String description);

    void fireEndTransfer(int direction);

    void fireError(int errorCode, String description);

    void fireHeader(String field, String value);

    /**
     * accept is an array, so the listener can write a choice into it for the caller to read.
     */
    void fireRedirect(String location, boolean[] accept);

    void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void fireStartTransfer(int direction);

    void fireStatus(String httpVersion, int statusCode, String description);

    void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
}
