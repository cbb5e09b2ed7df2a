/*
 * Callbacks for an LDAP client: connect, status and disconnect events, errors, operation results,
 * search results, pages and references, and extended responses with raw data. fireSearchPage takes
 * a boolean array, so a value the implementer writes into it is visible to the caller.
 */
package EvnoTo;

public interface LdapEventListener {
  void fireConnected(int errorCode, String errorDescription);

  void fireConnectionStatus(String connectionEvent, int errorCode, String errorDescription);

  void fireDisconnected(int errorCode, String errorDescription);

  void fireError(int errorCode, String errorDescription);

  void fireResult(int operation, String matchedDN, int resultCode, String errorMessage);

  void fireSearchComplete(int operation, String searchBase, int scope, String filter);

  void fireSearchPage(int operation, String searchBase, int scope, String filter, boolean[] cancel);

  void fireSearchResult(int scope, String dn);

  void fireSearchResultReference(int scope, String urls);

  void fireExtendedResponse(int operation, String matchedDN, int resultCode, String errorMessage, String oid, byte[] data);
}
