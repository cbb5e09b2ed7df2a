package MiteRex;

/**
 * SASL PLAIN (RFC 4616): authorization identity, user and password joined by NUL characters.
 */
public class SignedRequestBuilder extends SaslAuthBase {
  public String buildCredentials(String user, String password, String authorizationId) {
    return encodeOutput((authorizationId == null ? "" : authorizationId) + "\0" + user + "\0" + password);
  }
}
