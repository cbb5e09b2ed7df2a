/*
 * Callbacks for an HTTP upload: the same eleven callbacks as HttpTransferListener, with identical
 * signatures, plus fireUploadProgress, which reports a percentage.
 */
package MiteRex;

public interface HttpUploadListener {
    void fireConnected(int statusCode, String description);

    void fireConnectionStatus(String connectionEvent, int statusCode, String description);

    void fireDisconnected(int statusCode, String description);

    void fireHeader(String field, String value);

    /**
     * accept is an array, so the listener's answer can be read back by the caller.
     */
    void fireRedirect(String location, boolean[] accept);

    void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    void fireUploadProgress(int percentDone);

    void fireStatus(String httpVersion, int statusCode, String description);

    void fireStartTransfer(int direction);

    void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

    void fireEndTransfer(int direction);

    void fireError(int errorCode, String description);
}
