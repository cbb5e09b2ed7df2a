/*
 * Callbacks for connection status, connect, disconnect, result, error and search events, each
 * carrying an error code and description. Result, search-complete, search-page and
 * extended-response calls add a result code and its description, and the last two carry a
 * moreResults array or a response OID with its bytes.
 */
package MiteRex;

public interface ResultListener {

   void fireConnectionStatus(String connID, int statusCode, String description);

   void fireConnected(int errorCode, String description);

   void fireDisconnected(int errorCode, String description);

   void fireResult(int errorCode, String description, int resultCode, String resultDescription);

   void fireError(int errorCode, String description);

   void fireSearchComplete(int errorCode, String description, int resultCode, String resultDescription);

   void fireSearchPage(int errorCode, String description, int resultCode, String resultDescription, boolean[] moreResults);

   void fireSearchResult(int errorCode, String description);

   void fireSearchResultReference(int errorCode, String description);

   void fireExtendedResponse(int errorCode, String description, int resultCode, String resultDescription, String responseOID, byte[] response);
}
