package EvnoTo;

/**
 * Callbacks a form-posting component fires for connection, HTTP and transfer events.
 */
public interface FormEventListener {
	// Fired when a connection is established.
	void fireConnected(int statusCode, String description);

	// Fired when the connection status changes.
	void fireConnectionStatus(String host, int port, String message);

	// Indicates that the server has disconnected from the machine.
	void fireDisconnected(int statusCode, String description);

	// Returned from the requested URL.
	void fireHeader(String field, String value);

	// The request is being redirected to a new source.
	void fireRedirect(String location, boolean handled[]);

	// Fired when the server sets a cookie.
	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	/**
	 * Reports upload progress as a percentage.
	 */
	void fireUploadProgress(int percentDone);

	// Reports the response status.
	void fireStatus(String message, int code, String description);

	void fireStartTransfer(int direction);

	void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);

	void fireEndTransfer(int direction);

	void fireError(int errorCode, String description);
}
