/*
 * Callbacks for a protocol client's events: directory entries, connection changes, headers,
 * redirects, resource properties, cookies, status lines, errors, and the start, progress and end
 * of transfers in each direction.
 */
package MiteRex;

public interface ProtocolListener {
	public void fireDirList(String dirName, String dirEntry, String fileInfo, String nameInfo, String attrInfo, String ownerInfo);
	public void fireConnected(int statusCode, String description);
	public void fireConnectionStatus(String connectionEvent, int statusCode, String description);
	public void fireDisconnected(int statusCode, String description);
	public void fireEndTransfer(int direction);
	public void fireError(int errorCode, String description);
	public void fireHeader(String field, String value);
	public void fireRedirect(String location, boolean[] accept);
	public void fireResourceProperties(String resource, String xmlProperties);
	public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
	public void fireStartTransfer(int direction);
	public void fireStatus(String version, int statusCode, String description);
	public void fireTransfer(int direction, long totalSize, int percentComplete, byte[] text);

	/**
	 * The body is empty by default, so an implementer that does not handle incoming packets need
	 * not override it.
	 */
	default void firePacketIn(int pConnID, String pHost, int pPort, String pProtocol, String pLocalHost, String pFromNumber, String pToNumber, boolean pSMS, byte[] pMessageData, String pFileName, int pStatus) {
	}
}
