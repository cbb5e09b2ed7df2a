/*
 * Declares nineteen void callbacks; a class implementing this interface must supply every one,
 * even if the source that drives it raises only a few.
 */
package EvnoTo;

/**
 * Callbacks for connection, header, status and XML parsing events. PopClient delivers its own
 * events through PopEvents.
 */
public interface ProtocolEventSink
{
	/**
	 * Connection callbacks take a numeric status code with a text description, the same pair that
	 * PopClient's connect and disconnect notices receive.
	 */
	void fireConnected(int statusCode, String description);
	void fireConnectionStatus(String connEvent, int statusCode, String description);
	void fireDisconnected(int statusCode, String description);
	void fireHeader(String headerField, String headerValue);
	/**
	 * Because the callback returns nothing, a listener answers through the accept array, which the
	 * caller can read after the call.
	 */
	void fireRedirect(String location, boolean[] accept);
	void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
	void fireStatus(String httpVersion, int statusCode, String description);
	void fireCharacters(byte[] bytes);
	void fireComment(String comment);
	void fireEndElement(String elementOrAttribute, String path, String uri, boolean asentAsXml);
	void fireEndPrefixMapping(String namespace);
	void fireError(int errorCode, String description);
	void fireEvalEntity(String name, String[] attributesNames);
	void fireIgnorableWhitespace(String elementOrAttribute);
	void fireMeta(String elementOrAttribute);
	void firePI(String data);
	void fireSpecialSection(String event, String content);
	void fireStartElement(String path, String elementOrAttribute, String namespace, boolean asentAsXml);
	void fireStartPrefixMapping(String path, String uri);
}
