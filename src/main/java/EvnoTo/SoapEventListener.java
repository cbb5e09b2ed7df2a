/*
 * Declares the callbacks an HTTP-based client fires: connect, disconnect and status events, each
 * response header and Set-Cookie, and redirects, whose array parameter lets the handler answer
 * back. It also covers the start, progress and end of transfers by direction, and errors.
 */
package EvnoTo;

public interface SoapEventListener
{
	public void fireConnected(int statusCode, String description);
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
	public void fireDisconnected(int statusCode, String description);
	public void fireHeader(String field, String value);
	public void fireRedirect(String location, boolean[] accept);
	public void fireSetCookie(String cookieName, String cookieValue, String cookieExpiration, String cookieDomain, String cookiePath, boolean cookieSecure);
	public void fireStatus(String HTTPVersion, int statusCode, String description);
	public void fireStartTransfer(int direction);
	public void fireTransfer(int direction, long byteslenth, int percentDone);
	public void fireEndTransfer(int direction);
	public void fireError(int errorCode, String description);
}
